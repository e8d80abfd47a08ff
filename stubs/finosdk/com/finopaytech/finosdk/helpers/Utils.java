/*
 * Stand-in for Fino Payments' FinoSDK (com.finopaytech.finosdk, a vendor AAR that cannot be had here), with only the
 * members the AEPS SDK calls. It carries out Fino AEPS and micro-ATM requests against the AEPS server stand-in
 * (stubs/server/aeps), which encrypts them for it; see MainTransactionActivity.
 */
package com.finopaytech.finosdk.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether a micro-ATM card reader was paired through DeviceSettingActivity on this phone. */
    public static boolean isMicroATMDevicePaired(Context context) {
        return context.getSharedPreferences("finosdk", Context.MODE_PRIVATE).getString("paired_device", null) != null;
    }

    public static String replaceNewLine(String text) {
        return text.replace("\r", "").replace("\n", "");
    }

    public static void showOneBtnDialog(Context context, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
