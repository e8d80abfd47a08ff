package com.zenrebex.pos.library.inter;

public class CancelTransTask implements java.lang.Runnable {
    public final CAFSwipeControllerClosure2 handler;

    public CancelTransTask(CAFSwipeControllerClosure2 handler) {
        this.handler = handler;
    }

    public void run() {
        this.handler.controller.mBlueManager.cancelTrans();
    }
}
