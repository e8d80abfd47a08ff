/*
 * Runs on a new thread that ControllerHandler starts for message 1066, and calls
 * cancelTransOnlySend on the controller's BlueManager.
 */
package com.zenrebex.pos.library.inter;

public class CancelTransOnlyTask implements java.lang.Runnable {
    public final ControllerHandler handler;

    public CancelTransOnlyTask(ControllerHandler handler) {
        this.handler = handler;
    }

    public void run() {
        this.handler.controller.mBlueManager.cancelTransOnlySend();
    }
}
