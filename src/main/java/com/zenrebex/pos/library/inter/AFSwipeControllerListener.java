/*
 * Callback interface for device scan, connection, card, PIN, amount, firmware, QR code, signature,
 * log and device-info events. It declares 24 void methods that every implementation must supply,
 * so results reach the caller only through these calls. Payloads are Map<String,String>, plain
 * strings or bare ints, matching the types of the AFMapKey and AFErrorCode constants.
 */
package com.zenrebex.pos.library.inter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface AFSwipeControllerListener {
    void onDeviceScanning();

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onWaitingForDevice();

    void onWaitingForCardSwipe();

    void onCancelSwiper();

    void onDeviceListRefresh(List<AFDevice> deviceList);

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onUpdataFirmwareSuccess();

    /**
     * Progress arrives as a float, with no range set by this interface.
     */
    void onUpdataFirmwareProcess(float percent);

    void onNeedInsertICCard();

    void onDeviceConnectedFailed();

    void onGenerateQRCodeSuccess();

    void onGetESignatureData(String json);

    void onError(int errorCode);

    void onTimeout(int timoutCode);

    /**
     * Combines an int result, a string map and a message text in one call.
     */
    void onPBOCTwo(int result, Map<String, String> resultMap,
                   String message);

    void onReturnPinBlock(Map<String, String> pinBlockInfo);

    /**
     * The amount arrives as text, not as a number.
     */
    void onReturnMoney(String money);

    void onPressCancelKey();

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    /**
     * The log arrives as a concrete ArrayList of strings, not just a List.
     */
    void onReturnDeviceLog(ArrayList<String> deviceLog);

    void onDetectedCard(AFCardType cardType);

    void onDeviceScanStopped();
}
