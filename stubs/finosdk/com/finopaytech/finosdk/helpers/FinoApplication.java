/*
 * Stand-in for Fino Payments' FinoSDK (com.finopaytech.finosdk, a vendor AAR that cannot be had here), with only the
 * members the AEPS SDK calls. It carries out Fino AEPS and micro-ATM requests against the AEPS server stand-in
 * (stubs/server/aeps), which encrypts them for it; see MainTransactionActivity.
 */
package com.finopaytech.finosdk.helpers;

import android.app.Application;

public class FinoApplication {
    private static Application application;

    /** Keeps the host's Application for the SDK's screens. */
    public static void init(Application app) {
        application = app;
    }
}
