package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class GetDeviceParamsResult extends CommResult {
    public boolean bsucc;
    public String params;
}
