package com.zenrebex.pos.library.inter;

public class CancelTransOnlyTask implements java.lang.Runnable {
    public final CAFSwipeControllerClosure2 handler;

    public CancelTransOnlyTask(CAFSwipeControllerClosure2 handler) {
        this.handler = handler;
    }

    public void run() {
        this.handler.controller.mBlueManager.cancelTransOnlySend();
    }
}
