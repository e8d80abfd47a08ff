package com.eldevex.microatmsdk.datacache;

/** One key/value row of the SDK's stored values. */
public class SharedPreferenceItem {
    private final String key;
    private final String value;

    public SharedPreferenceItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
