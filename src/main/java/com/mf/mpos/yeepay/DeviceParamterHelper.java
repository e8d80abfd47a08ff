/*
 * Both methods reach the preferences through prefs(), so before MessageComm.s_appcontext is set
 * addParameter returns false and getParameter returns null, the same null a parameter that was
 * never stored gives.
 */
package com.mf.mpos.yeepay;

import android.content.Context;
import android.content.SharedPreferences;

import com.mf.mpos.message.MessageComm;
import com.mf.yeepay.mpos.support.DeviceParamter;

/** Keeps terminal parameters in the app's preferences (file "mf_device_params"), by parameter name. */
public class DeviceParamterHelper {

    private SharedPreferences prefs() {
        if (MessageComm.s_appcontext == null) return null;
        return MessageComm.s_appcontext.getSharedPreferences("mf_device_params", Context.MODE_PRIVATE);
    }

    public boolean addParameter(DeviceParamter p, String value) {
        SharedPreferences sp = prefs();
        // commit() writes the change at once and reports whether it succeeded, and that becomes
        // the result; a value already stored under the same name is replaced.
        return sp != null && sp.edit().putString(p.name(), value).commit();
    }

    public String getParameter(DeviceParamter p) {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(p.name(), null);
    }
}
