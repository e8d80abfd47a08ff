/*
 * Write-only request aggregate: setters fill location, session token, identifiers and two nested
 * objects, CardDetails and KeyInfo, and no getter reads any of them back.
 */
package com.eldevex.microatmsdk.data;

/** A MicroATM transaction request (sent encrypted). */
public class MicroAtmPaymentReqModel {
    /**
     * Coordinates are doubles here, while PaisaNikalRequest holds them as strings, so copying them
     * from it needs a parse.
     */
    private double latitude;
    private double longitude;
    private String txnId;
    /**
     * TxnLimitsRespModel describes its authToken as the one transactions carry, and this field
     * holds that token.
     */
    private String authToken;
    private CardDetails cardDetails;
    private KeyInfo keyInfo;
    private String mposSerialNumber;
    private String requestRemarks;
    private String merchantTransactionId;
    private String phoneNumber;
    private String deviceImei;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Stores the reference, not a copy, so later changes to the CardDetails show in this request;
     * setKeyInfo works the same way.
     */
    public void setCardDetails(CardDetails cardDetails) {
        this.cardDetails = cardDetails;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    public void setRequestRemarks(String requestRemarks) {
        this.requestRemarks = requestRemarks;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }
}
