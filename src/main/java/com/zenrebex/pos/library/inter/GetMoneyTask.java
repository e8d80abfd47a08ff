/*
 * Calls getPinBlockIndex with the timeout, stores the reply in mResMap and sends 1068, which the
 * handler hands to dealMoneyForListener. Unlike PinBlockTask, it leaves isStartCSwipe untouched.
 */
package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class GetMoneyTask implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final int timeout;

    public GetMoneyTask(CAFSwipeController controller, int timeout) {
        this.controller = controller;
        this.timeout = timeout;
    }

    public void run() {
        if (this.controller.mBlueManager != null) {
            this.controller.mResMap = this.controller.mBlueManager.getPinBlockIndex(this.timeout);
            this.controller.mHandler.sendEmptyMessage(1068);
            return;
        }
        CharUtils.logError("CAFSwipeController", "startCSwiper... mBlueManager is null");
    }
}
