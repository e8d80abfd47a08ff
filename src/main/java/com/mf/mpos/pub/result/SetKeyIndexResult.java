package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class SetKeyIndexResult extends CommResult {
    public boolean setResult;
}
