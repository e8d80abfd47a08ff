/*
 * Second callback interface that reports scan and connection state as a bare int, paired with the
 * AFDevice involved.
 */
package com.zenrebex.pos.library.inter;

public interface BlueStateListener {

    public void scanDeviceState(int state, AFDevice afDevice);

    public void conDeviceState(int state, AFDevice afDevice);

    public void createQRCodeSuccess();

    public void deviceNoConnect();
}
