package com.zenrebex.pos.library.inter;

public class CAFSwipeControllerClosure9 implements java.lang.Runnable {
    public final CAFSwipeController controller;

    public CAFSwipeControllerClosure9(CAFSwipeController controller) {
        this.controller = controller;
    }

    public void run() {
        if (this.controller.mSwipeControllerListener != null) {
            this.controller.mSwipeControllerListener.onUpdataFirmwareProcess(this.controller.currentProgress);
        }
    }
}
