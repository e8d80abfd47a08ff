package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class InputNumberResult extends CommResult {
    public byte binput = -1;
    public String content;
}
