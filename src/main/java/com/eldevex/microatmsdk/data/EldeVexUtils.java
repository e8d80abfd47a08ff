/*
 * Builds each endpoint by appending a fixed path to one base constant, so pointing the SDK at
 * another server means editing BASE_URL alone.
 */
package com.eldevex.microatmsdk.data;

/** The MicroATM server's addresses. */
public class EldeVexUtils {
    private static final String BASE_URL = "https://microatm.example/eldevex/api/";

    /**
     * serialNumber is appended as given, without encoding; a null becomes the literal path segment
     * null.
     */
    public static String getKeysUrl(String serialNumber) {
        return BASE_URL + "mpos/keys/" + serialNumber;
    }

    public static String getKeyVerUrl() {
        return BASE_URL + "mpos/keys/verify";
    }

    public static String getMicroAtmEmvAidUrl() {
        return BASE_URL + "mpos/emv";
    }

    public static String getMicroAtmLimitsUrl() {
        return BASE_URL + "microatm/limits";
    }

    /**
     * The short path codes from here down match the service codes that TxnLimitsReqModel lists, so
     * a service name and its endpoint share one code.
     */
    public static String getMicroAtmCwUrl() {
        return BASE_URL + "microatm/cw";
    }

    public static String getMicroAtmCdUrl() {
        return BASE_URL + "microatm/cd";
    }

    public static String getMicroAtmBiUrl() {
        return BASE_URL + "microatm/bi";
    }

    public static String getMicroAtmMsUrl() {
        return BASE_URL + "microatm/ms";
    }

    public static String getMicroAtmChangePinUrl() {
        return BASE_URL + "microatm/pc";
    }

    public static String getMicroAtmPinResetUrl() {
        return BASE_URL + "microatm/rp";
    }

    public static String getMicroAtmCardActivationUrl() {
        return BASE_URL + "microatm/ca";
    }
}
