package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class LoadKekResult extends CommResult {
    public boolean loadResult;
}
