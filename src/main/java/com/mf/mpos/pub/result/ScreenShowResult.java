package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class ScreenShowResult extends CommResult {
    public byte ret;
}
