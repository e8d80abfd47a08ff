/*
 * Callback set for the reader's life cycle: Bluetooth scan results or timeout, connection and
 * disconnection, swiped track data, card number, cancellation and EMV errors.
 */
package com.mf.mpos.flm;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/** What SwiperController tells its caller, on the main thread. */
public interface SwiperControllerListener {
    void onDeviceDisConnected();

    void onDeviceScanTimeout();

    void onFindDevices(List<BluetoothDevice> devices);

    void onDeviceConnected();

    void onDeviceConnectTimeout();

    void onGetTrackData(String pan, String encSN, String data);

    void onSwipeCardCancel();

    void onYJEMVError(int code, String info);

    void onBackCardNo(String cardNo);
}
