/*
 * Stand-in for MoreFun's device interface library (com.morefun.device), which can't be had here: only the members
 * com.mf.mpos.zhzf.MF60DeviceImpl and MF60DeviceImplLongTask implement and call, and what a caller needs to use them.
 */
package com.morefun.device;

/** keyType 1 PIN key, 2 MAC key, 3 track key; keyData the key under the main key with its check value. */
public class WorkingKey {
    public int keyType;
    public byte[] keyData;

    public WorkingKey(int keyType, byte[] keyData) {
        this.keyType = keyType;
        this.keyData = keyData;
    }
}
