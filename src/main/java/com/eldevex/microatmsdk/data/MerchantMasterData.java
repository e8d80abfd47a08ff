package com.eldevex.microatmsdk.data;

/** The merchant the SDK works for. */
public class MerchantMasterData {
    private int id;

    public int getId() {
        return id;
    }
}
