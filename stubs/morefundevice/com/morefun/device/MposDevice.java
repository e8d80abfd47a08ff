/*
 * Stand-in for MoreFun's device interface library (com.morefun.device), which can't be had here: only the members
 * com.mf.mpos.zhzf.MF60DeviceImpl and MF60DeviceImplLongTask implement and call, and what a caller needs to use them.
 */
package com.morefun.device;

import android.content.Context;

/** A card reader driven through listeners. */
public interface MposDevice {
    void initSDK(Context context);

    void connectDevice(String deviceName, String deviceMacAddress, ConnectDeviceListener listener);

    void getDeviceInfo(FetchDevInfoListener listener);

    void updateWorkingKey(WorkingKey workingKey, UpdateWorkingKeyListener listener);

    void updateAid(String[] aids, UpdateICPublicKeyListener listener);

    void updateRid(String[] rids, UpdateICPublicKeyListener listener);

    void startWaitingCard(WaitingCardParam param, WaitCardListener listener);

    void startPBOCReadICData(ReadICListener listener);

    void startPBOCReadCipherData(ReadCipherListener listener);

    void inputPin(InputPinParam param, InputPinListener listener);

    void calculateMac(String macInputData, CalculateMacListener listener);

    void onLineICProcess(OnLineICProcessParam param, OnLineICProcessListener listener);

    void displayLines(DisplayLinesParam param, DisplayLinesListener listener);

    void closeDevice(CloseDeviceListener listener);

    void pbocStop(PbocStopListener listener);

    void interruptCMD();

    void deviceStatusObserver(DeviceLoseListener listener);

    void destorySDK();

    void setDebug(boolean open);
}
