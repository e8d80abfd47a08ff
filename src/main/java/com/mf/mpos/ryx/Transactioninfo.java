package com.mf.mpos.ryx;

import com.mf.mpos.pub.CommEnum;

/** The caller's choices for a card read: transaction type and PIN length (0 = the default). */
public class Transactioninfo {
    private final CommEnum.TRANSTYPE transType;
    private final byte pinMaxLen;

    public Transactioninfo(CommEnum.TRANSTYPE transType, byte pinMaxLen) {
        this.transType = transType;
        this.pinMaxLen = pinMaxLen;
    }

    public CommEnum.TRANSTYPE getTransType() {
        return transType;
    }

    public byte getPinMaxLen() {
        return pinMaxLen;
    }
}
