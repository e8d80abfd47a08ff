/*
 * Turns integer message codes into controller state changes and listener callbacks on the
 * handler's thread. Worker tasks write their device reply into controller.mResMap and then send a
 * code, and the matching case reads mResMap here. Start codes 1021, 1025 and 1069 set
 * isTransfering to true and launch a worker thread. Most result codes set it back to false. The
 * scan, cancel and 1074 codes leave it unchanged.
 */
package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class ControllerHandler extends android.os.Handler {
    public final CAFSwipeController controller;

    public ControllerHandler(CAFSwipeController controller) {
        this.controller = controller;
    }

    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            // Codes 1001 to 1004 come from ControllerStateListener connection events, after that
            // listener has already updated isConnected.
            case 1001:
                this.controller.isTransfering = false;
                this.controller.mSwipeControllerListener.onDeviceConnected();
                return;
            case 1002:
                this.controller.isTransfering = false;
                this.controller.mSwipeControllerListener.onDeviceConnectedFailed();
                return;
            case 1003:
                this.controller.isTransfering = false;
                this.controller.mSwipeControllerListener.onWaitingForDevice();
                return;
            case 1004:
                this.controller.isTransfering = false;
                CharUtils.logDebug("CAFSwipeController", "AFConstant.STATE_DISCONNECTED");
                this.controller.mSwipeControllerListener.onDeviceDisconnected();
                return;
            // StartSwiperTask sends 1014 after startCSwiper has returned and its reply is in
            // mResMap.
            case 1014:
                this.controller.isTransfering = false;
                this.controller.dealOpenDevice(this.controller.mResMap);
                return;
            // ReadCardNumberTask stores the card number reply and then answers with 1022.
            case 1021:
                this.controller.isTransfering = true;
                new Thread(new ReadCardNumberTask(this)).start();
                return;
            case 1022:
                this.controller.isTransfering = false;
                // If getTrackInfoTLV returns null, the listener receives no callback at all.
                this.controller.mCardInfos = this.controller.getTrackInfoTLV(this.controller.mResMap);
                if (this.controller.mCardInfos != null) {
                    this.controller.mSwipeControllerListener.onReturnCardInfo(this.controller.mCardInfos);
                    return;
                }
                return;
            // StandTransTask runs the transaction on a new thread and answers with 1026.
            case 1025:
                this.controller.isTransfering = true;
                new Thread(new StandTransTask(this)).start();
                return;
            // Both StandTransTask and RfCardTransTask send 1026. On a non-null parse result,
            // ICCARDFLAG is set to "01" before the map is handed to the listener.
            case 1026:
                this.controller.isTransfering = false;
                this.controller.mCardInfos = this.controller.dealPBOCTransTLV(this.controller.mResMap);
                if (this.controller.mCardInfos != null) {
                    this.controller.mCardInfos.put("ICCARDFLAG", "01");
                    this.controller.mSwipeControllerListener.onReturnCardInfo(this.controller.mCardInfos);
                    return;
                }
                return;
            // OnlineResultTask sends 1028 after dealPbocTwo.
            case 1028:
                this.controller.isTransfering = false;
                this.controller.dealPBOCTransTwoTLV(this.controller.mResMap);
                return;
            // PinBlockTask sends 1032 once getPinBlockEx has returned.
            case 1032:
                this.controller.isTransfering = false;
                this.controller.dealPinBlockForListener(this.controller.mResMap);
                return;
            // ControllerStateListener calls changeList before it sends 1063, so mDeviceList is
            // already refreshed when it reaches the listener.
            case 1063:
                CharUtils.logDebug("CAFSwipeController", "AFConstant.STATE_SCAN_SUCCESS");
                this.controller.mSwipeControllerListener.onDeviceListRefresh(this.controller.mDeviceList);
                return;
            case 1064:
                CharUtils.logDebug("CAFSwipeController", "AFConstant.STATE_SCAN_OVER");
                this.controller.mSwipeControllerListener.onDeviceScanStopped();
                return;
            // Codes 1065 and 1066 each start their cancel call on a new thread and do not touch
            // isTransfering.
            case 1065:
                new Thread(new CancelTransTask(this)).start();
                return;
            case 1066:
                new Thread(new CancelTransOnlyTask(this)).start();
                return;
            // Code 1067 is accepted and ignored.
            case 1067:
                return;
            // GetMoneyTask sends 1068 after getPinBlockIndex.
            case 1068:
                this.controller.isTransfering = false;
                this.controller.dealMoneyForListener(this.controller.mResMap);
                return;
            // RfCardTransTask reports back through the same code 1026 as the contact path.
            case 1069:
                this.controller.isTransfering = true;
                new Thread(new RfCardTransTask(this)).start();
                return;
            // UpdateFirmwareTask sends 1070 when the firmware file cannot be opened or read
            // completely.
            case 1070:
                this.controller.isTransfering = false;
                this.controller.mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_NO_READ_FIRMWARE_FILE);
                return;
            case 1071:
                this.controller.isTransfering = false;
                this.controller.mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GETDEVICE_INFO);
                return;
            // UpdateFirmwareTask sends 1072 when a device reply carries "0001".
            case 1072:
                this.controller.isTransfering = false;
                this.controller.mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
                return;
            // ESignatureLengthTask sends 1073.
            case 1073:
                this.controller.isTransfering = false;
                this.controller.dealGetESignatureLength(this.controller.mResMap);
                return;
            // GenerateQRCodeTask sends 1074 when its reply contains "0000". isTransfering is not
            // changed here.
            case 1074:
                this.controller.responseController(this.controller.mResMap);
                return;
            // Any code not listed above, including 1075 from UpdateFirmwareTask, is dropped
            // without a callback and without changing isTransfering.
            default:
                return;
        }
    }
}
