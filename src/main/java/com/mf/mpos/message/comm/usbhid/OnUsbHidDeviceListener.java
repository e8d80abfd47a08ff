/*
 * UsbHidDevice.open reports through one of these two callbacks, passing itself.
 */
package com.mf.mpos.message.comm.usbhid;

/** Outcome of UsbHidDevice.open. */
public interface OnUsbHidDeviceListener {
    void onUsbHidDeviceConnected(UsbHidDevice device);

    void onUsbHidDeviceConnectFailed(UsbHidDevice device);
}
