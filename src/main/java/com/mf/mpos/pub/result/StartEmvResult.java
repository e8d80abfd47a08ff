package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/** Reply of the Controler command that fills it. */
public class StartEmvResult extends CommResult {
    public CommEnum.STARTEMVRESULT execResult;
    public boolean onlinePinInput;
}
