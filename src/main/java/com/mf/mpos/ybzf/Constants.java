package com.mf.mpos.ybzf;

/** Values YeepayPosManager hands its caller. */
public class Constants {
    /** The reader's battery level (0 to 4) as a percentage. */
    public static String convertBattery(byte level) {
        return String.valueOf(Math.max(0, Math.min(level, 4)) * 25);
    }
}
