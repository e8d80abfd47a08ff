/*
 * Stand-in for MoreFun's device interface library (com.morefun.device), which can't be had here: only the members
 * com.mf.mpos.zhzf.MF60DeviceImpl and MF60DeviceImplLongTask implement and call, and what a caller needs to use them.
 */
package com.morefun.device;

/** The host's answer to an online IC transaction: response code (field 39) and issuer data (TLV). */
public class OnLineICProcessParam {
    private final String responseCode;
    private final byte[] responseData;

    public OnLineICProcessParam(String responseCode, byte[] responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public String getResponseCode() { return responseCode; }
    public byte[] getResponseData() { return responseData; }
}
