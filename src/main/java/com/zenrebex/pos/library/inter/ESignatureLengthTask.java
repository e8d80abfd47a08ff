/*
 * Blocks the calling thread on BlueManager.getESignatureLength, keeps the reply in mResMap and
 * sends 1073, so the handler passes it to dealGetESignatureLength. isStartCSwipe stays true for
 * the whole device call. When mBlueManager is null the task only logs, and no message is sent.
 */
package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class ESignatureLengthTask implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final int timeout;
    public final String attributeCode;

    public ESignatureLengthTask(CAFSwipeController controller, int timeout, String attributeCode) {
        this.controller = controller;
        this.timeout = timeout;
        this.attributeCode = attributeCode;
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
