package com.zenrebex.pos.library.util;

public class AFDebug {
    // turns on the reader library's debug logging
    public static boolean isDebug = false;
}
