package com.zenrebex.pos.library.inter;

public class GenerateQRCodeSuccessTask implements java.lang.Runnable {
    public final CAFSwipeControllerClosure stateListener;

    public GenerateQRCodeSuccessTask(CAFSwipeControllerClosure stateListener) {
        this.stateListener = stateListener;
    }

    public void run() {
        this.stateListener.controller.mSwipeControllerListener.onGenerateQRCodeSuccess();
    }
}
