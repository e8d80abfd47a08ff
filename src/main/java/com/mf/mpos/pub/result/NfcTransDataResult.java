package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class NfcTransDataResult extends CommResult {
    public boolean transDataResult;
    public byte[] data;
}
