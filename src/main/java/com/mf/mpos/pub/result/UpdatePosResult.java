/*
 * Holds one firmware-update step's reply, and getErrorMsg turns its fields into a message, or an
 * empty string when the step succeeded.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/** Reply to one firmware-update step. */
public class UpdatePosResult extends CommResult {
    public CommEnum.UPDATESTATUS resstatus;
    public CommEnum.UPDATERESCODE rescode;
    public byte[] info;
    public boolean bUpdateSucc;

    public String getErrorMsg() {
        // Checked in order: a missing commResult (null) gives "no reply", then a null rescode,
        // then bUpdateSucc.
        if (commResult != CommEnum.COMMRET.NOERROR) return commResult == null ? "no reply" : commResult.toDisplayName();
        if (rescode == null) return "update refused";
        return bUpdateSucc ? "" : "chunk check failed";
    }
}
