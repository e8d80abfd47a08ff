package com.mf.mpos.yj;

import android.bluetooth.BluetoothDevice;

/** What MposMain tells its caller, on the main thread. */
public interface MposListener {
    void onFindDevice(BluetoothDevice device);

    void onDeviceConnected();

    void onDeviceConnectTimeout();

    void onBackCardNo(String cardNo);

    void onFlotCardCancer();

    void onYJEMVError(int code, String info);

    void onTransStatusChange(int status);

    void onGetTrackData(String pan, String data);
}
