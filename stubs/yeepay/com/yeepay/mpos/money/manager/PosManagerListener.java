/*
 * Stand-in for Yeepay's mPOS SDK interface (com.yeepay.mpos.money.manager), which can't be had here: only the
 * members com.mf.mpos.ybzf.YeepayPosManager implements and calls.
 */
package com.yeepay.mpos.money.manager;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Map;

/** What a PosManager tells the app. */
public interface PosManagerListener {
    void onDeviceListRefresh(List<BluetoothDevice> devices);

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onDetectedCard(int cardType);

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onWaitingForCardSwipe();

    void onTimeout();

    void onError(int code);

    void onNeedInsertICCard();

    void onEncryptPin(String pinBlock);

    void onPinMac(String mac, String macRandom);

    void onPressCancelKey();

    void onEncryptionData(String terminalType, String snNumber, String randomFactor, String result, String appVersion);

    void onBatteryElectricity(String battery);

    void onDevQrcode(boolean shown);

    void onBackMposHome(boolean back);

    void onPBOCSecondResult(String result);

    void onUpdateMasterKey(boolean ok);

    void onUpdateWorkingKey(boolean ok);
}
