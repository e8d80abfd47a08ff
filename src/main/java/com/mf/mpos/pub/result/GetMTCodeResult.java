package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class GetMTCodeResult extends CommResult {
    public String mcode;
    public String tcode;
}
