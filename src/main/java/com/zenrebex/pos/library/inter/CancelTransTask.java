/*
 * Runs on a new thread that ControllerHandler starts for message 1065, and calls cancelTrans on
 * the controller's BlueManager.
 */
package com.zenrebex.pos.library.inter;

public class CancelTransTask implements java.lang.Runnable {
    public final ControllerHandler handler;

    public CancelTransTask(ControllerHandler handler) {
        this.handler = handler;
    }

    public void run() {
        this.handler.controller.mBlueManager.cancelTrans();
    }
}
