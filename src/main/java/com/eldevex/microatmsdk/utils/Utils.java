/*
 * Static helpers shared across the MicroATM SDK. parseResponse sniffs the first two bytes of a
 * response body, unpacks gzip when they match, and hands the JSON to one shared Gson. The progress
 * dialog lives in a single static field: getProgressDialog dismisses any dialog still showing
 * before opening a new one, and dismissProgressDialog clears the field. updateTimeStamp writes the
 * current time through DataSource's shardPreferences.
 */
package com.eldevex.microatmsdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.eldevex.microatmsdk.custom.CustomDialog;
import com.eldevex.microatmsdk.datacache.DataSource;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/** The SDK's small helpers: logging, checks, dates, versions, response parsing, toasts, alerts and the progress dialog. */
public class Utils {
    private static final String TAG = "EldeVexMicroAtm";
    private static final Gson gson = new Gson();
    /**
     * Only one dialog is tracked at a time; getProgressDialog replaces it and
     * dismissProgressDialog sets it back to null.
     */
    private static ProgressDialog progressDialog;

    public static void logD(String msg) {
        // String.valueOf turns a null message into the text "null", which Log accepts.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static boolean isValidString(String s) {
        // Trims before both checks, so "   " and " NULL " both count as missing, as does the text
        // "null" in any case.
        return s != null && s.trim().length() > 0 && !s.trim().equalsIgnoreCase("null");
    }

    public static boolean isValidArrayList(ArrayList<?> list) {
        return list != null && !list.isEmpty();
    }

    public static String getDate(Date date, String pattern) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        // Locale.ENGLISH keeps month names and digits in English whatever the device language.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static String getVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode as text, e.g. 12 gives "12"; empty when the package lookup failed.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Any lookup failure returns null, which both version getters turn into an empty
            // result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getUniqueDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The server may send its JSON gzip-compressed; parseResponse unpacks it then. */
    public static boolean isGzipEnabled(Context context) {
        // parseResponse does not consult this; it decides from the body's first two bytes.
        return true;
    }

    /** Reads the response (gunzipping it when it starts with the gzip magic) into the given class. */
    public static Object parseResponse(InputStream in, Class clazz, Context context) throws IOException {
        BufferedInputStream buffered = new BufferedInputStream(in);
        // mark(2) and the reset after the two reads let the peeked bytes be read again by
        // whichever stream follows.
        buffered.mark(2);
        int b0 = buffered.read(), b1 = buffered.read();
        buffered.reset();
        // 0x1f 0x8b is the gzip magic. Any other start, including an empty body where read returns
        // -1, is read as plain UTF-8, and an empty body then parses to null.
        InputStream body = b0 == 0x1f && b1 == 0x8b ? new GZIPInputStream(buffered) : buffered;
        String json = new String(readAll(body), StandardCharsets.UTF_8);
        // Logs only the target class name, never the body.
        logD("Response : " + clazz.getSimpleName());
        return gson.fromJson(json, clazz);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096-byte chunks until read stops returning data. Closing here also closes the
        // wrapped streams, so callers must not reuse the input.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    public static void showSimpleAlert(final Activity activity, final String msg, final boolean closeActivity) {
        // Posted to the UI thread, so callers on network threads can raise the alert.
        // closeActivity is passed through to CustomDialog unchanged.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CustomDialog(activity, msg, closeActivity).show();
            }
        });
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog getProgressDialog(Context context) {
        // Dismisses any dialog still showing first, so a second call replaces the first dialog
        // rather than leaving it open.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the back key cannot close it; only dismissProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so the next call starts fresh.
        progressDialog = null;
    }

    /** Stores now (ms) under the key, in the SDK's stored values. */
    public static void updateTimeStamp(Context context, String key) {
        // Stored as the decimal text of System.currentTimeMillis(), so readers must parse it back
        // as a long.
        new DataSource(context).shardPreferences.set(key, String.valueOf(System.currentTimeMillis()));
    }
}
