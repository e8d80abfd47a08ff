package com.mf.mpos.pub;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.result.CommTestResult;

import java.util.Arrays;

/** Link test: on a connected reader, echoes a pattern through CommTest and logs whether it came back whole. */
public class CommTestHelper {
    private static final String TAG = "CommTestHelper";

    public static void test(Context context, String channel) {
        Log.i(TAG, "test on " + channel + " in " + context);
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        CommTestResult r = Controler.CommTest(data, data.length, 5000);
        boolean ok = r.commResult == CommEnum.COMMRET.NOERROR && Arrays.equals(data, r.testdata);
        Log.i(TAG, "test " + (ok ? "passed" : "failed: " + r.commResult.toDisplayName()));
    }
}
