package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/** Base of the results: how the exchange with the reader went. */
public class CommResult {
    public CommEnum.COMMRET commResult;
}
