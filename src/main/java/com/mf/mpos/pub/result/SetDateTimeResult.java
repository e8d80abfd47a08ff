package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class SetDateTimeResult extends CommResult {
    public byte bResult;
}
