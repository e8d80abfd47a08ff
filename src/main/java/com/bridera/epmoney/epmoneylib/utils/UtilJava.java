package com.bridera.epmoney.epmoneylib.utils;

public class UtilJava {

    /** The part of text from startMarker (kept) up to endMarker (dropped), or text itself when a marker is missing. */
    public static String getSubString(String text, String endMarker, String startMarker) {
        if (text == null) return null;
        int start = text.indexOf(startMarker);
        int end = text.indexOf(endMarker, Math.max(start, 0));
        if (start < 0 || end < 0) return text;
        return text.substring(start, end);
    }
}
