package com.eldevex.microatmsdk.data;

/** The server's answer with the limits of a service. */
public class TxnLimitsResponse {
    private boolean status;
    private String message;
    private TxnLimitsRespModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public TxnLimitsRespModel getData() {
        return data;
    }
}
