package com.eldevex.microatmsdk.data;

/** A service's limits and the auth token that transactions carry. */
public class TxnLimitsRespModel {
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }
}
