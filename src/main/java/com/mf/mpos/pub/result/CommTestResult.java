package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class CommTestResult extends CommResult {
    public byte[] testdata;
}
