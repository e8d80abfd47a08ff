package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class GetCSwiperKsnResult extends CommResult {
    public String sn;
    public String padid;
}
