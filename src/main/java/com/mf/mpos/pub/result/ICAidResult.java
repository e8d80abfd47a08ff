package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class ICAidResult extends CommResult {
    public byte[] aid;
    public int aidLen;
}
