package com.mf.mpos.pub;

import com.mf.mpos.util.Misc;

import java.util.Arrays;

/** One EMV TLV item, as Misc.tlvParseTag/tlvParseData fill it. */
public class EmvTlvData {
    public byte[] tag;
    public byte[] data;
    public int dataLen;

    public boolean isTag(byte[] t) {
        return Arrays.equals(tag, t);
    }

    public String datahex2asc() {
        return Misc.hex2asc(data, dataLen * 2, 0);
    }
}
