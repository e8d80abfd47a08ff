package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class OtaSwitchResult extends CommResult {
    public String addr;
}
