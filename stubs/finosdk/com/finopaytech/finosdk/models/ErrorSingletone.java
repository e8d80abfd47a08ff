/*
 * Stand-in for Fino Payments' FinoSDK (com.finopaytech.finosdk, a vendor AAR that cannot be had here), kept to what
 * the AEPS SDK's code needs to compile; the Fino AEPS and micro-ATM jobs themselves are issue 7's.
 */
package com.finopaytech.finosdk.models;

/** The SDK's last error, cleared before each new transaction. */
public class ErrorSingletone {
    private static ErrorSingletone instance = new ErrorSingletone();
    public String errorMessage = "";

    public static ErrorSingletone getFreshInstance() {
        instance = new ErrorSingletone();
        return instance;
    }
}
