package com.mf.mpos.yj;

/** The connected reader as MposMain describes it. */
public class Device {
    public int batteryPercentage;
    public String terminalId;
    public String uid;
    public String softVersion;
    public String psamNo;
}
