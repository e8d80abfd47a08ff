/*
 * createQRCodeSuccess posts this so that onGenerateQRCodeSuccess runs on the handler's thread
 * rather than the Bluetooth callback thread.
 */
package com.zenrebex.pos.library.inter;

public class GenerateQRCodeSuccessTask implements java.lang.Runnable {
    public final ControllerStateListener stateListener;

    public GenerateQRCodeSuccessTask(ControllerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void run() {
        this.stateListener.controller.mSwipeControllerListener.onGenerateQRCodeSuccess();
    }
}
