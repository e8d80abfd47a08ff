package com.mf.mpos.util;

/** Text TLV for field 59: tag, decimal length of the value, value. */
public class MakeTlv {

    public static String addTlv(String tag, String value, int lenDigits) {
        return tag + fillstr(String.valueOf(value.length()), "0", lenDigits, 0) + value;
    }

    public static String fillstr(String s, String pad, int len, int mode) {
        return Misc.fillstr(s, pad, len, mode);
    }
}
