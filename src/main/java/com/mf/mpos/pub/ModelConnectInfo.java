package com.mf.mpos.pub;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Connect strings: a bare Bluetooth MAC or name, or "key=value;key=value" options (mac=..., and the audio settings
 * setBpsBase, sendleading, sendleading2, leadingnumber, nMaxVolume, nsendpacksize, ...).
 */
public class ModelConnectInfo {
    /** Keys of the audio settings, in the order of defaultv. */
    static final String[] AUDIO_KEYS = {"setBpsBase", "sendleading", "sendleading2", "leadingnumber", "nMaxVolume", "nsendpacksize"};
    /** Defaults of the audio settings (index 3: leading bits the reader sends). */
    public static int[] defaultv = {0, 300, 100, 300, 1, 0};

    public static String showinfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " defaults " + java.util.Arrays.toString(defaultv);
    }

    public static Map<String, String> connectparse(String addr) {
        Map<String, String> map = new HashMap<String, String>();
        if (addr == null) return map;
        if (!addr.contains("=")) {
            map.put("mac", addr);
            return map;
        }
        for (String part : addr.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        return map;
    }

    /** The address the channel connects to: the connect string itself, which the channels parse again. */
    public static String getConnectAddress(String devices) {
        return devices;
    }

    /** The audio settings of a connect string, defaults where it names none. */
    public static int[] AddressToValue(String addr) {
        Map<String, String> map = connectparse(addr);
        int[] v = defaultv.clone();
        for (int i = 0; i < AUDIO_KEYS.length; i++) {
            if (map.containsKey(AUDIO_KEYS[i])) v[i] = Integer.parseInt(map.get(AUDIO_KEYS[i]));
        }
        return v;
    }
}
