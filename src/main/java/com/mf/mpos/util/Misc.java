/*
 * Conversions between bytes, hex text, GBK text, BCD-length-prefixed (LL) fields and BER-TLV,
 * shared by the SDK's message code. Hex text comes from hex2asc, which reads from a fixed
 * uppercase table, so tlv2Map keys its map with uppercase tag strings and getMapbytes converts the
 * tag the same way to find them. unPackTlv walks a buffer by calling tlvParseTag and then
 * tlvParseData for each element, and packTlv writes the same BER length forms that tlvParseData
 * reads. byte2LLxx writes the two-byte BCD length that LLxx2Byte reads back through bcdLen.
 */
package com.mf.mpos.util;

import android.util.Log;

import com.mf.mpos.pub.EmvTlvData;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Vector;

/** Byte, hex, BCD length and TLV helpers of the SDK. LL fields carry a 2-byte BCD length. */
public class Misc {
    /**
     * Indexed by nibble value in hex2asc; being uppercase, it makes every hex string from this
     * class uppercase.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static void Sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the caller can still see the interrupt; the sleep
            // just ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static String BytesToStr(byte[] b) {
        return BytesToStr(b, 0, b.length);
    }

    /** "key=value" pairs, comma separated, for logs. */
    public static String mapToString(java.util.Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<?, ?> e : map.entrySet()) {
            // The separator goes only between entries; an empty map gives an empty string.
            if (sb.length() > 0) sb.append(", ");
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public static String BytesToStr(byte[] b, int off, int len) {
        // GBK, the same charset MFUtils.getBytes encodes with, so text round-trips.
        return new String(b, off, len, Charset.forName("GBK"));
    }

    /** Writes v big-endian into dst[off .. off+len). */
    public static void Int2ToByte(int v, byte[] dst, int off, int len) {
        // Fills from the last byte backwards, shifting v right each time: v 0x1234 with len 3
        // gives 00 12 34, and with len 1 only 34, the higher bytes dropped.
        for (int i = len - 1; i >= 0; i--) {
            dst[off + i] = (byte) (v & 0xff);
            v >>= 8;
        }
    }

    static int bcdLen(byte[] src, int idx) {
        // The two bytes are read as four BCD digits: 0x01 0x23 becomes "0123", so 123. A nibble
        // above 9 makes parseInt throw NumberFormatException.
        return Integer.parseInt(String.format("%02X%02X", src[idx] & 0xff, src[idx + 1] & 0xff));
    }

    /** The value of the LL field at src[idx]. */
    public static byte[] LLxx2Byte(byte[] src, int idx) {
        byte[] res = new byte[bcdLen(src, idx)];
        // The value starts after the two length bytes; a source shorter than the stated length
        // makes arraycopy throw.
        System.arraycopy(src, idx + 2, res, 0, res.length);
        return res;
    }

    public static byte[] Str2LLxx(String s) {
        return byte2LLxx(MFUtils.getBytes(s));
    }

    public static byte[] Str2LLxx(String s, String charset) {
        return byte2LLxx(s.getBytes(Charset.forName(charset)));
    }

    public static byte[] byte2LLxx(byte[] b) {
        // A null array is treated as empty and gives just the two length bytes 00 00.
        return byte2LLxx(b, b == null ? 0 : b.length);
    }

    public static byte[] byte2LLxx(byte[] b, int len) {
        if (b == null) len = 0;
        byte[] res = new byte[len + 2];
        // Decimal digits are re-read as hex to form BCD: len 123 gives 1, so byte 0x01, and 23,
        // parsed as hex, so byte 0x23.
        res[0] = (byte) Integer.parseInt(String.valueOf(len / 100), 16);
        res[1] = (byte) Integer.parseInt(String.valueOf(len % 100), 16);
        // Only the first len bytes of b are copied, so len may be shorter than b.
        if (len > 0) System.arraycopy(b, 0, res, 2, len);
        return res;
    }

    public static byte[] asc2hex(String s) {
        return asc2hex(s, 0, s.length(), 0);
    }

    public static byte[] asc2hex(String s, int nChars, int mode) {
        return asc2hex(s, 0, nChars, mode);
    }

    /** Packs nChars hex digits of s from offset into bytes; an odd count is padded with '0' on the right (mode 0) or left (mode 1). */
    public static byte[] asc2hex(String s, int offset, int nChars, int mode) {
        // Throws StringIndexOutOfBoundsException when offset plus nChars runs past s.
        String h = s.substring(offset, offset + nChars);
        // With "ABC", mode 0 gives "ABC0", so bytes AB C0; mode 1 gives "0ABC", so bytes 0A BC.
        if (h.length() % 2 != 0) h = mode == 1 ? "0" + h : h + "0";
        byte[] res = new byte[h.length() / 2];
        for (int i = 0; i < res.length; i++) {
            // A character that is not a hex digit makes parseInt throw NumberFormatException.
            res[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return res;
    }

    public static String hex2asc(byte[] b) {
        return hex2asc(b, b.length * 2, 0);
    }

    /** The first nNibbles hex digits of b; an odd count skips the first nibble (mode 1) or the last (mode 0). */
    public static String hex2asc(byte[] b, int nNibbles, int mode) {
        byte[] dst = new byte[nNibbles];
        hex2asc(b, 0, nNibbles, mode, dst, 0);
        return new String(dst, Charset.forName("US-ASCII"));
    }

    /** As hex2asc, dropping trailing 'F' padding when trimF is set. */
    public static String hex2asc(byte[] b, int nNibbles, int mode, boolean trimF) {
        String s = hex2asc(b, nNibbles, mode);
        return trimF ? removef(s) : s;
    }

    public static void hex2asc(byte[] src, int srcOff, int nNibbles, int mode, byte[] dst, int dstOff) {
        // Mode 1 with an odd count starts at nibble 1. For bytes 0A BC and three nibbles, mode 1
        // gives "ABC" and mode 0 gives "0AB".
        int start = (mode == 1 && nNibbles % 2 != 0) ? 1 : 0;
        for (int i = 0; i < nNibbles; i++) {
            int n = start + i;
            int v = src[srcOff + n / 2] & 0xff;
            // n / 2 picks the byte and an even n takes its high nibble.
            dst[dstOff + i] = (byte) HEX[n % 2 == 0 ? v >> 4 : v & 0x0f];
        }
    }

    public static String removef(String s) {
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == 'F' || s.charAt(end - 1) == 'f')) end--;
        return s.substring(0, end);
    }

    /** Pads s with pad to len characters, on the left (mode 0) or the right (mode 1). */
    public static String fillstr(String s, String pad, int len, int mode) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < len) {
            // Mode 0 pads on the left and any other mode on the right; a string already len or
            // longer comes back unchanged, never cut.
            if (mode == 0) b.insert(0, pad);
            else b.append(pad);
        }
        return b.toString();
    }

    public static String fillstr(int v, String pad, int len, int mode) {
        return fillstr(String.valueOf(v), pad, len, mode);
    }

    public static byte[] getByteArray(byte[] b, int off, int len) {
        byte[] res = new byte[len];
        System.arraycopy(b, off, res, 0, len);
        return res;
    }

    public static int memcmp(byte[] a, byte[] b, int n) {
        for (int i = 0; i < n; i++) {
            // Bytes are compared as unsigned, so 0x80 against 0x01 gives 127, a positive result.
            int d = (a[i] & 0xff) - (b[i] & 0xff);
            if (d != 0) return d;
        }
        return 0;
    }

    public static void memcpy(byte[] dst, byte[] src, int n) {
        System.arraycopy(src, 0, dst, 0, n);
    }

    public static void memcpy(byte[] dst, int dOff, byte[] src, int sOff, int n) {
        System.arraycopy(src, sOff, dst, dOff, n);
    }

    public static void memcpy(byte[] dst, int dOff, String src, int n) {
        // src is encoded as GBK and its first n bytes are copied.
        System.arraycopy(MFUtils.getBytes(src), 0, dst, dOff, n);
    }

    public static void memset(byte[] b, int val, int n) {
        memset(b, 0, val, n);
    }

    public static void memset(byte[] b, int off, int val, int n) {
        for (int i = 0; i < n; i++) b[off + i] = (byte) val;
    }

    /** Writes tag, BER length and value at dst[off]; returns the bytes written. */
    public static int packTlv(byte[] dst, int off, byte[] tag, int tagLen, byte[] val, int valLen) {
        int i = off;
        System.arraycopy(tag, 0, dst, i, tagLen);
        i += tagLen;
        // Lengths up to 0x7F take one byte, 0x80 to 0xFF take 81 then the byte, and larger ones
        // take 82 then two bytes: 300 is written 82 01 2C. dst needs room for the tag, up to three
        // length bytes and the value.
        if (valLen > 0xff) {
            dst[i++] = (byte) 0x82;
            dst[i++] = (byte) (valLen >> 8);
        } else if (valLen > 0x7f) {
            dst[i++] = (byte) 0x81;
        }
        dst[i++] = (byte) valLen;
        System.arraycopy(val, 0, dst, i, valLen);
        i += valLen;
        return i - off;
    }

    /** Reads the tag at b[pos] into t; returns its length in bytes, or -1 past the end. */
    public static int tlvParseTag(EmvTlvData t, byte[] b, int pos) {
        if (pos >= b.length) return -1;
        int n = 1;
        // Low five bits all set mean a multi-byte tag. Following bytes with the top bit set
        // continue it, and the first byte without it ends it: 9F 02 gives 2 and 5A gives 1.
        if ((b[pos] & 0x1f) == 0x1f) {
            while (pos + n < b.length && (b[pos + n] & 0x80) != 0) n++;
            n++;
        }
        // A tag that would run past the end counts as truncated.
        if (pos + n > b.length) return -1;
        t.tag = getByteArray(b, pos, n);
        return n;
    }

    /** Reads the BER length at b[pos] and the value after it into t; returns the length field's size, or -1. */
    public static int tlvParseData(EmvTlvData t, byte[] b, int pos) {
        if (pos >= b.length) return -1;
        int first = b[pos] & 0xff;
        int n = 1;
        int len = first;
        // In the long form the low seven bits count the length bytes that follow: 81 90 gives n =
        // 2 and length 144. In the short form the first byte is the length.
        if ((first & 0x80) != 0) {
            n = 1 + (first & 0x7f);
            if (pos + n > b.length) return -1;
            len = 0;
            for (int i = 1; i < n; i++) len = (len << 8) | (b[pos + i] & 0xff);
        }
        // The value must fit in the buffer too, or nothing is stored in t.
        if (pos + n + len > b.length) return -1;
        t.dataLen = len;
        t.data = getByteArray(b, pos + n, len);
        return n;
    }

    public static void unPackTlv(Vector<EmvTlvData> v, byte[] b, int len) {
        // Parses no further than len or the array's end, whichever is smaller.
        byte[] buf = getByteArray(b, 0, Math.min(len, b.length));
        int pos = 0;
        while (pos < buf.length) {
            EmvTlvData t = new EmvTlvData();
            int n = tlvParseTag(t, buf, pos);
            // The first malformed or truncated element ends the walk, and the elements parsed
            // before it stay in v.
            if (n < 0) break;
            pos += n;
            n = tlvParseData(t, buf, pos);
            if (n < 0) break;
            // Moves past the length field and the value to the next tag.
            pos += n + t.dataLen;
            v.add(t);
        }
    }

    /** TLV values by tag in hex. */
    public static HashMap<String, byte[]> tlv2Map(byte[] b, int len) {
        Vector<EmvTlvData> v = new Vector<EmvTlvData>();
        unPackTlv(v, b, len);
        HashMap<String, byte[]> map = new HashMap<String, byte[]>();
        // With a repeated tag the last value wins.
        for (EmvTlvData t : v) map.put(hex2asc(t.tag), t.data);
        return map;
    }

    public static byte[] getMapbytes(HashMap<String, byte[]> map, byte[] tag) {
        return map.get(hex2asc(tag));
    }

    public static void traceHex(String tag, String prefix, byte[] b, int len) {
        // Nothing is logged for a zero or negative length.
        if (len <= 0) return;
        Log.d(tag, prefix + hex2asc(b, len * 2, 0));
    }
}
