/*
 * Prepares the controller's BlueManager and then starts a ConnectTask on a separate thread, so
 * run() returns without waiting for the connection.
 */
package com.zenrebex.pos.library.inter;

import app.bluetooth.BlueManager;
import app.bluetooth.ConnectTask;
import app.pos.charutil.CharUtils;

public class ConnectDeviceTask implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final String devAddress;
    public final long timeout;

    public ConnectDeviceTask(CAFSwipeController controller, String devAddress, long timeout) {
        this.controller = controller;
        this.devAddress = devAddress;
        this.timeout = timeout;
    }

    public void run() {
        BlueManager blueManager = this.controller.mBlueManager;
        String address = this.devAddress;
        // The stored timeout is multiplied by 1000 before it goes to ConnectTask, so a value of 30
        // becomes 30000.
        long timeoutMillis = this.timeout * 1000L;
        // prepareConnect runs on this thread and finishes before the connect thread is created.
        blueManager.prepareConnect();
        CharUtils.logDebug("BlueManager", "startConnect>>>addStr::" + address);
        new Thread(new ConnectTask(blueManager, this.devAddress, timeoutMillis)).start();
    }
}
