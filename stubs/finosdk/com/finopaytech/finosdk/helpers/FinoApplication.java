/*
 * Stand-in for Fino Payments' FinoSDK (com.finopaytech.finosdk, a vendor AAR that cannot be had here), kept to what
 * the AEPS SDK's code needs to compile; the Fino AEPS and micro-ATM jobs themselves are issue 7's.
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
