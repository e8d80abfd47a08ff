package com.mf.mpos.pub.result;

/** Reply of the Controler command that fills it. */
public class GetEmvDataResult extends CommResult {
    public byte[] tlvData;
    public short nDatalen;
    public byte[] randomdata;
    public String pansn;
    public String pan;
    public String expiredate;
    public String track2;
}
