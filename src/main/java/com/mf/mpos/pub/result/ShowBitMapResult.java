package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class ShowBitMapResult extends CommResult {
    public byte showret;
}
