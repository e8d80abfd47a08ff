package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class GetDateTimeResult extends CommResult {
    public String datetime;
}
