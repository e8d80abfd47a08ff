package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class CalDataResult extends CommResult {
    public byte[] dataBlock;
}
