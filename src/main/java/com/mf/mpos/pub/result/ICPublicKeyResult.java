package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class ICPublicKeyResult extends CommResult {
    public byte[] publicKey;
    public int publicKeyLen;
}
