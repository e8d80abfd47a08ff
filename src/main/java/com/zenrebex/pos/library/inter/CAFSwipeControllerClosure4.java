package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class CAFSwipeControllerClosure4 implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final long timeout;

    public CAFSwipeControllerClosure4(CAFSwipeController controller, long j) {
        this.controller = controller;
        this.timeout = j;
    }

    public void run() {
        if (this.controller.mBlueManager != null) {
            this.controller.isStartCSwipe = true;
            this.controller.mResMap = this.controller.mBlueManager.startCSwiper(3, this.controller.mAmount, (int) this.timeout, this.controller.mTransType);
            this.controller.isStartCSwipe = false;
            CharUtils.logDebug("CAFSwipeController", "startCSwiper end......");
            this.controller.mHandler.sendEmptyMessage(1014);
            return;
        }
        CharUtils.logError("CAFSwipeController", "startCSwiper... mBlueManager is null");
    }
}
