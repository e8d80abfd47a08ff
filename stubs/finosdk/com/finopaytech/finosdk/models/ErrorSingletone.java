/*
 * Stand-in for Fino Payments' FinoSDK (com.finopaytech.finosdk, a vendor AAR that cannot be had here), with only the
 * members the AEPS SDK calls. It carries out Fino AEPS and micro-ATM requests against the AEPS server stand-in
 * (stubs/server/aeps), which encrypts them for it; see MainTransactionActivity.
 */
package com.finopaytech.finosdk.models;

/** The SDK's last error, cleared before each new transaction. */
public class ErrorSingletone {
    private static ErrorSingletone instance = new ErrorSingletone();

    public static ErrorSingletone getFreshInstance() {
        instance = new ErrorSingletone();
        return instance;
    }
}
