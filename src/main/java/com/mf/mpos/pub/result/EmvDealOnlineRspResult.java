package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/** Reply of the Controler command that fills it. */
public class EmvDealOnlineRspResult extends CommResult {
    public CommEnum.EMVDEALONLINERSP authResult;
}
