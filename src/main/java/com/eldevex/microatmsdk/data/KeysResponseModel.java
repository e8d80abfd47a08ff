package com.eldevex.microatmsdk.data;

/** Keys issued for one reader: main key under the reader's KEK with its check value, DUKPT IPEK and KSN, and the working keys under the main key (hex). */
public class KeysResponseModel {
    private String tmk;
    private String ipek;
    private String ipekKsn;
    private String desKey;
    private String pinKey;
    private String macKey;

    public String getTmk() {
        return tmk;
    }

    public String getIpek() {
        return ipek;
    }

    public String getIpekKsn() {
        return ipekKsn;
    }

    public String getDesKey() {
        return desKey;
    }

    public String getPinKey() {
        return pinKey;
    }

    public String getMacKey() {
        return macKey;
    }
}
