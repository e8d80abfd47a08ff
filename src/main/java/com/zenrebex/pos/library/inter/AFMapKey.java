/*
 * String keys whose names mark them as keys of returned maps. Those maps are Map<String,String>,
 * the type of the listener's map callbacks. Lookups are exact, case-sensitive string matches.
 */
package com.zenrebex.pos.library.inter;

public class AFMapKey {
    /**
     * Each key's text equals the part of its name after the prefix, except IC_CARD_FLAG, whose
     * text is ICCARDFLAG without underscores.
     */
    public static final String AF_RETURN_MAP_KEY_TRACK2 = "TRACK2";
    public static final String AF_RETURN_MAP_KEY_TRACK1 = "TRACK1";
    public static final String AF_RETURN_MAP_KEY_TRACK3 = "TRACK3";
    public static final String AF_RETURN_MAP_KEY_ENCTRACK = "ENCTRACK";
    public static final String AF_RETURN_MAP_KEY_EXPIRED = "EXPIRED";
    public static final String AF_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";
    /**
     * Each track key has a matching LENGTH key. Since map values are strings, a consumer has to
     * parse the length text itself.
     */
    public static final String AF_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";
    public static final String AF_RETURN_MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH";
    public static final String AF_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";
    public static final String AF_RETURN_MAP_KEY_PINBLOCK = "PINBLOCK";
    public static final String AF_RETURN_MAP_KEY_KSN = "KSN";
    public static final String AF_RETURN_MAP_KEY_INIT = "INIT";
    public static final String AF_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";
    public static final String AF_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
    public static final String AF_RETURN_MAP_KEY_MPOS = "MPOS";
    public static final String AF_RETURN_MAP_KEY_CRDSQN = "CRDSQN";
    public static final String AF_RETURN_MAP_KEY_IC_CARD_FLAG = "ICCARDFLAG";
    public static final String AF_RETURN_MAP_KEY_ICDATA = "ICDATA";
    public static final String AF_RETURN_MAP_KEY_RANDOM = "RANDOM";

    /**
     * Instances hold no state; the class only gathers the constants.
     */
    public AFMapKey() {
    }
}
