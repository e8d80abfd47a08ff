package com.eldevex.microatmsdk.data;

/** A server answer with only a status and its message. */
public class GeneralResponse {
    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
