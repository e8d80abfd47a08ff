package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class ResetPosResult extends CommResult {
    public boolean resetStatus;
}
