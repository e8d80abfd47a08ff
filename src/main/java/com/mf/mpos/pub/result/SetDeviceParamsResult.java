package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class SetDeviceParamsResult extends CommResult {
    public boolean bsucc;
}
