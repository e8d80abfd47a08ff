package app.lang.text.util;

import app.pos.charutil.CharUtils;

import java.util.HashMap;
import java.util.Map;

public class StrUtil {

    public static String concat(String first, String second) {
        return app.util.StrUtil.concat(first, second);
    }

    // logs what a decoder is about to do and gives the map its result goes into
    public static Map<String, String> createLogMap(String tag, String msg) {
        CharUtils.logDebugMessage(tag, msg);
        return new HashMap<String, String>();
    }
}
