package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class CalMacResult extends CommResult {
    public byte[] macvalue;
    public byte[] macrandom;
    public byte[] ksn;
}
