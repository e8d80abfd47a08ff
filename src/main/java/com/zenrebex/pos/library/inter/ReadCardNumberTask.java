/*
 * Started by the handler for 1021. It stores the getCardNumber reply in mResMap and sends 1022,
 * where getTrackInfoTLV parses it.
 */
package com.zenrebex.pos.library.inter;

public class ReadCardNumberTask implements java.lang.Runnable {
    public final ControllerHandler handler;

    public ReadCardNumberTask(ControllerHandler handler) {
        this.handler = handler;
    }

    public void run() {
        this.handler.controller.mResMap = this.handler.controller.mBlueManager.getCardNumber();
        this.handler.controller.mHandler.sendEmptyMessage(1022);
    }
}
