package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class InputAmountResult extends CommResult {
    public byte binput = -1;
    public String amount;
}
