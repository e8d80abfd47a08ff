package com.mf.mpos.flm;

/** The connected reader as SwiperController describes it. */
public class Device {
    public String batteryPercentage;
    public String terminalId;
    public String psamNo;
    public String softVersion;
}
