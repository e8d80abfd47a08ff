/*
 * Passes the online result code and its data to dealPbocTwo and keeps the reply in mResMap. It
 * then sends 1028 so that the handler runs dealPBOCTransTwoTLV on it.
 */
package com.zenrebex.pos.library.inter;

public class OnlineResultTask implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final int online_result;
    public final String online_data;

    public OnlineResultTask(CAFSwipeController controller, int online_result, String online_data) {
        this.controller = controller;
        this.online_result = online_result;
        this.online_data = online_data;
    }

    public void run() {
        this.controller.mResMap = this.controller.mBlueManager.dealPbocTwo(this.online_result, this.online_data);
        this.controller.mHandler.sendEmptyMessage(1028);
    }
}
