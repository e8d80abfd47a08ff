/*
 * Passes controller.currentProgress to onUpdataFirmwareProcess. The field is read when the task
 * runs, not when it is created, and nothing happens without a listener.
 */
package com.zenrebex.pos.library.inter;

public class FirmwareProgressTask implements java.lang.Runnable {
    public final CAFSwipeController controller;

    public FirmwareProgressTask(CAFSwipeController controller) {
        this.controller = controller;
    }

    public void run() {
        if (this.controller.mSwipeControllerListener != null) {
            this.controller.mSwipeControllerListener.onUpdataFirmwareProcess(this.controller.currentProgress);
        }
    }
}
