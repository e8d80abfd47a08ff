/*
 * String helpers. concat joins two strings through a fresh StringBuilder. logAndCreateMap logs a
 * debug line and returns an empty HashMap for the caller to fill. logBytes logs a prefix followed
 * by the bytes as hex.
 */
package app.util;

import app.pos.charutil.CharUtils;

import java.util.HashMap;
import java.util.Map;

public class StrUtil {

    public static String concat(String first, String second) {
        // new StringBuilder(null) throws a NullPointerException, so first must not be null; a null
        // second is appended as the text "null".
        return builder(first).append(second).toString();
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newStringBuilder(String start) {
        return builder(start);
    }

    // logs what a command is about to do and gives the map its result goes into
    public static Map<String, String> logAndCreateMap(String tag, String msg) {
        CharUtils.logDebugMessage(tag, msg);
        return new HashMap<String, String>();
    }

    public static void logBytes(byte[] bytes, StringBuilder prefix, String tag) {
        // The caller's prefix builder is appended to, so it is changed after the call.
        CharUtils.logDebugMessage(tag, prefix.append(bytes == null ? "null" : CharUtils.bytesToHex(bytes)).toString());
    }
}
