package com.eldevex.microatmsdk.data;

/** The check value the reader computed for the IPEK it loaded, for the server to verify. */
public class KeyVerReqModel {
    private String ipek;
    private String ipekKcv;
    private String mposSerialNumber;

    public void setIpek(String ipek) {
        this.ipek = ipek;
    }

    public void setIpekKcv(String ipekKcv) {
        this.ipekKcv = ipekKcv;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }
}
