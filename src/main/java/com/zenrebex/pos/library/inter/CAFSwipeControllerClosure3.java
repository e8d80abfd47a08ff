package com.zenrebex.pos.library.inter;

import app.bluetooth.BlueManager;
import app.bluetooth.ConnectTask;
import app.pos.charutil.CharUtils;

public class CAFSwipeControllerClosure3 implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final String devAddress;
    public final long timeout;

    public CAFSwipeControllerClosure3(CAFSwipeController controller, String str, long j) {
        this.controller = controller;
        this.devAddress = str;
        this.timeout = j;
    }

    public void run() {
        BlueManager blueManager = this.controller.mBlueManager;
        String address = this.devAddress;
        long timeoutMillis = this.timeout * 1000L;
        blueManager.prepareConnect();
        CharUtils.logDebug("BlueManager", "startConnect>>>addStr::" + address);
        new Thread(new ConnectTask(blueManager, this.devAddress, timeoutMillis)).start();
    }
}
