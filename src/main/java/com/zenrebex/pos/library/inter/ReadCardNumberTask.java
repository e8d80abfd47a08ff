package com.zenrebex.pos.library.inter;

public class ReadCardNumberTask implements java.lang.Runnable {
    public final CAFSwipeControllerClosure2 handler;

    public ReadCardNumberTask(CAFSwipeControllerClosure2 handler) {
        this.handler = handler;
    }

    public void run() {
        this.handler.controller.mResMap = this.handler.controller.mBlueManager.getCardNumber();
        this.handler.controller.mHandler.sendEmptyMessage(1022);
    }
}
