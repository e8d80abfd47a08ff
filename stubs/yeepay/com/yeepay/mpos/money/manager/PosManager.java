/*
 * Stand-in for Yeepay's mPOS SDK interface (com.yeepay.mpos.money.manager), which can't be had here: only the
 * members com.mf.mpos.ybzf.YeepayPosManager implements and calls.
 */
package com.yeepay.mpos.money.manager;

/** A card reader as Yeepay's apps drive it; answers come to the PosManagerListener. */
public interface PosManager {
    void startScan(String[] devTypes, long time);

    void stopScan();

    void connectDevice(String devAddress, long time);

    void disconnectDevice();

    boolean isConnected();

    void getDeviceInfo();

    void getBatteryState();

    void startSwiper(int cardType, String amt, int time, String systemDate);

    void cancelSwiper();

    void updateMainKey(int keyIndex, String mainKey);

    void updateWorkingKey(String macKey, String desKey, String pinKey);

    void getPinBlock(int pinType, int time);

    void calcMac(String macData);

    void getEncryptionData();

    void getShowQRCode(String data, int time);

    void getBackHome();
}
