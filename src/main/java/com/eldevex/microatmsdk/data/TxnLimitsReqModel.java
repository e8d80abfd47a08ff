package com.eldevex.microatmsdk.data;

/** Asks for the limits of a service (cw, cd, bi, ms, pc, rp, ca) for a merchant. */
public class TxnLimitsReqModel {
    private String service;
    private int merchantId;

    public void setService(String service) {
        this.service = service;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }
}
