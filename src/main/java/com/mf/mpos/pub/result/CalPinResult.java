package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class CalPinResult extends CommResult {
    public byte[] pinBlock;
}
