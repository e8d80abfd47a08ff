package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class ConnectPosResult extends CommResult {
    public boolean bConnected;
    public String errmsg;
    public int audioBpsBase;
}
