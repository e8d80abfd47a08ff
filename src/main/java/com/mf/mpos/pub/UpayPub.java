/*
 * Static conversions between the SDK's enums and the reader's byte codes. Any code out of range
 * falls back to a fixed constant, so these methods never throw.
 */
package com.mf.mpos.pub;

/** Maps between the SDK's enums and the reader's codes. */
public class UpayPub {

    /** EMV tag 9C value of a transaction type. */
    public static byte get_emv_trans_type(CommEnum.TRANSTYPE type) {
        // FUNC_SALE and every type not listed fall to the default 0x00.
        switch (type) {
            case FUNC_BALANCE: return 0x31;
            case FUNC_PREAUTH: return 0x03;
            case FUNC_REFUND: return 0x20;
            case FUNC_EC_LOAD: return 0x60;
            case FUNC_EC_NOT_BIND_IN: return 0x62;
            case FUNC_EC_LOAD_CASH: return 0x63;
            default: return 0x00;
        }
    }

    public static CommEnum.STARTEMVRESULT convertStartEmvResult(byte b) {
        CommEnum.STARTEMVRESULT[] v = CommEnum.STARTEMVRESULT.values();
        // A negative byte or one past SUCC..FALLBACK (0..5), for example 6, becomes FAIL.
        return b >= 0 && b < v.length ? v[b] : CommEnum.STARTEMVRESULT.FAIL;
    }

    public static CommEnum.POSSTATUS convertPosStatus(byte b) {
        CommEnum.POSSTATUS[] v = CommEnum.POSSTATUS.values();
        // Any byte outside 0..2 becomes DEFAULT, so an unknown status looks like an unloaded
        // reader.
        return b >= 0 && b < v.length ? v[b] : CommEnum.POSSTATUS.DEFAULT;
    }
}
