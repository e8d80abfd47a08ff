package com.mf.mpos.util;

import java.nio.charset.Charset;
import java.util.List;

/** Text and buffer helpers for the frames; the reader's text is GBK. */
public class MFUtils {

    public static byte[] getBytes(String s) {
        return s.getBytes(Charset.forName("GBK"));
    }

    /** The arrays one after another. */
    public static byte[] streamCopy(List<byte[]> arrays) {
        int len = 0;
        for (byte[] a : arrays) len += a.length;
        byte[] res = new byte[len];
        int i = 0;
        for (byte[] a : arrays) {
            System.arraycopy(a, 0, res, i, a.length);
            i += a.length;
        }
        return res;
    }

    public static String bytes2Hex(byte[] b, int len) {
        return Misc.hex2asc(b, len * 2, 0);
    }

    /** The first len bytes in hex, a space between bytes, for logs. */
    public static String printHex(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(i == 0 ? "" : " ").append(String.format("%02X", b[i] & 0xff));
        return sb.toString();
    }
}
