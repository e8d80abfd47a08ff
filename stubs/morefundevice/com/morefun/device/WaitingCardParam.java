/*
 * Stand-in for MoreFun's device interface library (com.morefun.device), which can't be had here: only the members
 * com.mf.mpos.zhzf.MF60DeviceImpl and MF60DeviceImplLongTask implement and call, and what a caller needs to use them.
 */
package com.morefun.device;

/** cardMode 1 magnetic or IC, 2 contactless, 3 any; amount in minor units; timeout in seconds. */
public class WaitingCardParam {
    public int cardMode;
    public String amount;
    public long timeout;

    public WaitingCardParam(int cardMode, String amount, long timeout) {
        this.cardMode = cardMode;
        this.amount = amount;
        this.timeout = timeout;
    }
}
