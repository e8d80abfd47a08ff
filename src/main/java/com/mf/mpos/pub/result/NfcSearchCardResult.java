package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class NfcSearchCardResult extends CommResult {
    public byte cardType;
    public byte[] data;
}
