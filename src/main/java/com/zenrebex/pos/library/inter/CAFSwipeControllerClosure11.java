package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class CAFSwipeControllerClosure11 implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final int timeout;
    public final String attributeCode;

    public CAFSwipeControllerClosure11(CAFSwipeController controller, int i, String str) {
        this.controller = controller;
        this.timeout = i;
        this.attributeCode = str;
    }

    public void run() {
        if (this.controller.mBlueManager != null) {
            this.controller.isStartCSwipe = true;
            this.controller.mResMap = this.controller.mBlueManager.getESignatureLength(this.timeout, this.attributeCode);
            this.controller.isStartCSwipe = false;
            this.controller.mHandler.sendEmptyMessage(1073);
            return;
        }
        CharUtils.logError("CAFSwipeController", "getESignatureData... mBlueManager is null");
    }
}
