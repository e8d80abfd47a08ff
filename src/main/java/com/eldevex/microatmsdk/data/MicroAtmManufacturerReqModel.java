package com.eldevex.microatmsdk.data;

/** A request naming the merchant. */
public class MicroAtmManufacturerReqModel {
    private int merchantId;

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }
}
