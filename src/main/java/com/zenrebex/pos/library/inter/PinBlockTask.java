/*
 * Requests a PIN block from the device using the controller's card type, transaction type and
 * amount. The reply goes into mResMap, and code 1032 lets the handler run dealPinBlockForListener.
 * When mBlueManager is null the task only logs.
 */
package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class PinBlockTask implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final int timeout;

    public PinBlockTask(CAFSwipeController controller, int timeout) {
        this.controller = controller;
        this.timeout = timeout;
    }

    public void run() {
        if (this.controller.mBlueManager != null) {
            this.controller.isStartCSwipe = true;
            // The card type is sent as its enum ordinal, so reordering that enum's constants
            // changes the value the device receives.
            this.controller.mResMap = this.controller.mBlueManager.getPinBlockEx(this.timeout, this.controller.mCardType.ordinal(), this.controller.mTransType, this.controller.mAmount);
            this.controller.isStartCSwipe = false;
            this.controller.mHandler.sendEmptyMessage(1032);
            return;
        }
        CharUtils.logError("CAFSwipeController", "startCSwiper... mBlueManager is null");
    }
}
