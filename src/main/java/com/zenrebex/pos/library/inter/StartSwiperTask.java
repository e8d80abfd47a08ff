/*
 * Starts the device's card reading through startCSwiper, with isStartCSwipe true while the call
 * blocks. It then sends 1014 so the handler passes mResMap to dealOpenDevice. When mBlueManager is
 * null, nothing is sent.
 */
package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class StartSwiperTask implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final long timeout;

    public StartSwiperTask(CAFSwipeController controller, long timeout) {
        this.controller = controller;
        this.timeout = timeout;
    }

    public void run() {
        if (this.controller.mBlueManager != null) {
            this.controller.isStartCSwipe = true;
            // The first argument is fixed at 3. The long timeout is narrowed with an int cast, so
            // values above Integer.MAX_VALUE wrap.
            this.controller.mResMap = this.controller.mBlueManager.startCSwiper(3, this.controller.mAmount, (int) this.timeout, this.controller.mTransType);
            this.controller.isStartCSwipe = false;
            CharUtils.logDebug("CAFSwipeController", "startCSwiper end......");
            this.controller.mHandler.sendEmptyMessage(1014);
            return;
        }
        CharUtils.logError("CAFSwipeController", "startCSwiper... mBlueManager is null");
    }
}
