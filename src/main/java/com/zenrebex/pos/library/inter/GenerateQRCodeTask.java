/*
 * Sends the QR content and the display time to the device, blocking the calling thread while
 * isTransfering is true. It stores the reply in mResMap and routes the outcome through the
 * handler.
 */
package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class GenerateQRCodeTask implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final int keepShowTime;
    public final String content;

    public GenerateQRCodeTask(CAFSwipeController controller, int keepShowTime, String content) {
        this.controller = controller;
        this.keepShowTime = keepShowTime;
        this.content = content;
    }

    public void run() {
        this.controller.isTransfering = true;
        this.controller.mResMap = this.controller.mBlueManager.generateQRCode(this.keepShowTime, this.content);
        CharUtils.logDebug("CAFSwipeController", "generateQRCode()=>mResMap" + this.controller.mResMap.toString());
        this.controller.isTransfering = false;
        // A reply without the "0000" key counts as failure and is posted as an error. Otherwise
        // code 1074 lets the handler pass mResMap to responseController.
        if (this.controller.mResMap.get("0000") == null) {
            this.controller.mHandler.post(new GenerateQRCodeErrorTask(this));
        } else {
            this.controller.mHandler.sendEmptyMessage(1074);
        }
    }
}
