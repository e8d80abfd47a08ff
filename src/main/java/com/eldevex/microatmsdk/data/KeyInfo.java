package com.eldevex.microatmsdk.data;

/** The reader's key data sent with a transaction: the IPEK it holds and the KSNs of its PIN blocks and track data. */
public class KeyInfo {
    private String ipek;
    private String pinKsn;
    private String newPinKsn;
    private String magKsn;

    public void setIpek(String ipek) {
        this.ipek = ipek;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }

    public void setNewPinKsn(String newPinKsn) {
        this.newPinKsn = newPinKsn;
    }

    public void setMagKsn(String magKsn) {
        this.magKsn = magKsn;
    }
}
