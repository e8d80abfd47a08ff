/*
 * Receives BlueStateListener callbacks from the Bluetooth layer. It updates controller.isConnected
 * directly and forwards each event as a message code to controller.mHandler, so the listener
 * callbacks run on the handler's thread. When mHandler is null, the scan and connection events are
 * dropped after the state update. createQRCodeSuccess posts a Runnable without that check.
 */
package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class ControllerStateListener implements BlueStateListener {
    public final CAFSwipeController controller;

    public ControllerStateListener(CAFSwipeController controller) {
        this.controller = controller;
    }

    /**
     * State 0 reports that the scan stopped (1064). State 1 rebuilds the device list through
     * changeList before it sends 1063. Any other state is ignored.
     */
    public void scanDeviceState(int state, AFDevice device) {
        CharUtils.logDebug("CAFSwipeController", "state::" + state);
        switch (state) {
            case 0:
                if (this.controller.mHandler != null) {
                    this.controller.mHandler.sendEmptyMessage(1064);
                    return;
                }
                return;
            case 1:
                this.controller.changeList();
                if (this.controller.mHandler != null) {
                    this.controller.mHandler.sendEmptyMessage(1063);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * State 1 marks the device connected (1001) and state 0 marks a failed connection (1002). Any
     * other value is treated as a disconnect (1004), and all three clear or set isConnected before
     * the message is sent.
     */
    public void conDeviceState(int state, AFDevice device) {
        CharUtils.logDebug("CAFSwipeController", "state::" + state);
        switch (state) {
            case 0:
                this.controller.isConnected = false;
                if (this.controller.mHandler != null) {
                    this.controller.mHandler.sendEmptyMessage(1002);
                    return;
                }
                return;
            case 1:
                this.controller.isConnected = true;
                if (this.controller.mHandler != null) {
                    this.controller.mHandler.sendEmptyMessage(1001);
                    return;
                }
                return;
            default:
                this.controller.isConnected = false;
                if (this.controller.mHandler != null) {
                    this.controller.mHandler.sendEmptyMessage(1004);
                    return;
                }
                return;
        }
    }

    /**
     * Sends 1003 so the listener hears onWaitingForDevice.
     */
    public void deviceNoConnect() {
        this.controller.isConnected = false;
        if (this.controller.mHandler != null) {
            this.controller.mHandler.sendEmptyMessage(1003);
        }
    }

    /**
     * Uses a posted Runnable instead of a message code, and mHandler must be non-null at this
     * point.
     */
    public void createQRCodeSuccess() {
        this.controller.mHandler.post(new GenerateQRCodeSuccessTask(this));
    }
}
