package com.eldevex.microatmsdk.utils;

/** A failed request to the MicroATM server, with its message and code. */
public class EldeVexException extends Exception {
    private final String code;

    public EldeVexException(String message, String code) {
        super(message);
        this.code = code;
    }
}
