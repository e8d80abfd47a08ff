package com.eldevex.microatmsdk.data;

/** The server's answer to the reader's key request. */
public class KeysResponse {
    private boolean status;
    private String message;
    private KeysResponseModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public KeysResponseModel getData() {
        return data;
    }
}
