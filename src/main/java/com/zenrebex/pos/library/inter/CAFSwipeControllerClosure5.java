package com.zenrebex.pos.library.inter;

public class CAFSwipeControllerClosure5 implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final int online_result;
    public final String online_data;

    public CAFSwipeControllerClosure5(CAFSwipeController controller, int i, String str) {
        this.controller = controller;
        this.online_result = i;
        this.online_data = str;
    }

    public void run() {
        this.controller.mResMap = this.controller.mBlueManager.dealPbocTwo(this.online_result, this.online_data);
        this.controller.mHandler.sendEmptyMessage(1028);
    }
}
