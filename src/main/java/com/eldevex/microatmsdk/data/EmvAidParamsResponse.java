package com.eldevex.microatmsdk.data;

/** The server's answer with the reader's EMV parameters and AIDs. */
public class EmvAidParamsResponse {
    private boolean status;
    private String message;
    private EmvAidParamsRespModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public EmvAidParamsRespModel getData() {
        return data;
    }
}
