/*
 * UpdateFirmwareTask posts this after the hash step succeeds, so that onUpdataFirmwareSuccess runs
 * on the handler's thread. Nothing happens without a listener.
 */
package com.zenrebex.pos.library.inter;

public class UpdateFirmwareSuccessTask implements java.lang.Runnable {
    public final UpdateFirmwareTask firmwareTask;

    public UpdateFirmwareSuccessTask(UpdateFirmwareTask firmwareTask) {
        this.firmwareTask = firmwareTask;
    }

    public void run() {
        if (this.firmwareTask.controller.mSwipeControllerListener != null) {
            this.firmwareTask.controller.mSwipeControllerListener.onUpdataFirmwareSuccess();
        }
    }
}
