/*
 * Started by the handler for 1069. It runs dealPbocStandTransRf with the controller's transaction
 * type, amount and TransTypeCase, stores the reply in mResMap and sends 1026, the same code
 * StandTransTask uses.
 */
package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;

public class RfCardTransTask implements java.lang.Runnable {
    public final ControllerHandler handler;

    public RfCardTransTask(ControllerHandler handler) {
        this.handler = handler;
    }

    public void run() {
        CharUtils.logDebug("CAFSwipeController", new StringBuilder().append("dealPBOCStandTrans before...").append(String.valueOf(this.handler.controller.mTransType)).toString());
        this.handler.controller.mResMap = this.handler.controller.mBlueManager.dealPbocStandTransRf(this.handler.controller.mTransType, this.handler.controller.mAmount, this.handler.controller.TransTypeCase);
        this.handler.controller.mHandler.sendEmptyMessage(1026);
    }
}
