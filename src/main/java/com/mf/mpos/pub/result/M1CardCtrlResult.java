package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;

/**
 * Reply to a Mifare Classic sub-command (M1CardCtrlParam codes): every reply starts with a status byte (0 = ok);
 * ReadID (3) follows it with the LL card UID, Read (7) with the 16-byte block.
 */
public class M1CardCtrlResult extends CommResult {
    public byte code;
    public boolean succ;
    public byte[] data;

    public void setCode(byte code) {
        this.code = code;
    }

    public void setMessageRecv(MessageRecv mr) {
        succ = mr.readByte() == 0;
        if (!succ) return;
        if (code == 3) data = mr.readLLByte();
        else if (code == 7) data = mr.readBytes(16);
    }
}
