package com.eldevex.microatmsdk.data;

/** The server's answer to a transaction; statusCode 10006 means the session has ended. */
public class MicroAtmTransactionResponse {
    private boolean status;
    private String message;
    private long statusCode;
    private MicroAtmTransactionPrintModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public MicroAtmTransactionPrintModel getData() {
        return data;
    }
}
