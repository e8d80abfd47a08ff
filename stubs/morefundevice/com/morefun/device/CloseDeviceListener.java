/*
 * Stand-in for MoreFun's device interface library (com.morefun.device), which can't be had here: only the members
 * com.mf.mpos.zhzf.MF60DeviceImpl and MF60DeviceImplLongTask implement and call, and what a caller needs to use them.
 */
package com.morefun.device;

public interface CloseDeviceListener {
    void onSuccess();
}
