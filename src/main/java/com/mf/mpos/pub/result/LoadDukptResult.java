package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class LoadDukptResult extends CommResult {
    public boolean loadResult;
    public byte[] checkvalue;
}
