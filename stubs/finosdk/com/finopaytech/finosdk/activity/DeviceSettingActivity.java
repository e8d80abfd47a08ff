/*
 * Stand-in for Fino Payments' FinoSDK (com.finopaytech.finosdk, a vendor AAR that cannot be had here), kept to what
 * the AEPS SDK's code needs to compile; the Fino AEPS and micro-ATM jobs themselves are issue 7's.
 */
package com.finopaytech.finosdk.activity;

import android.app.Activity;

/** The SDK's card-reader pairing screen (extra IS_PAIR_DEVICE); issue 7 gives it its work. */
public class DeviceSettingActivity extends Activity {
}
