package com.zenrebex.pos.library.inter;

public class GenerateQRCodeErrorTask implements java.lang.Runnable {
    public final CAFSwipeControllerClosure10 qrCodeTask;

    public GenerateQRCodeErrorTask(CAFSwipeControllerClosure10 qrCodeTask) {
        this.qrCodeTask = qrCodeTask;
    }

    public void run() {
        this.qrCodeTask.controller.mSwipeControllerListener.onError(3002);
    }
}
