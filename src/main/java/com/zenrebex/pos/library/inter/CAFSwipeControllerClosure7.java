package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class CAFSwipeControllerClosure7 implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final int timeout;

    public CAFSwipeControllerClosure7(CAFSwipeController controller, int i) {
        this.controller = controller;
        this.timeout = i;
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
