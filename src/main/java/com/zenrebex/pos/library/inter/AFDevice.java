/*
 * Serializable holder for one device: a name, an address and an mRssi string. Lists of it reach
 * onDeviceListRefresh, and single instances reach the BlueStateListener callbacks.
 */
package com.zenrebex.pos.library.inter;

import java.io.Serializable;

public class AFDevice implements Serializable {
    /**
     * A fixed serial version keeps stored instances readable as long as the field set stays the
     * same.
     */
    public static final long serialVersionUID = -8395384722813322207L;
    public String deviceName;
    public String address;
    public String mRssi;

    /**
     * The no-argument constructor leaves all three fields null. Because the fields are public,
     * they can be set directly as well as through the setters.
     */
    public AFDevice() {
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getmRssi() {
        return mRssi;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setmRssi(String mRssi) {
        this.mRssi = mRssi;
    }

    /**
     * Stores the three strings as given, nulls included.
     */
    public AFDevice(String deviceName, String address, String mRssi) {
        this.deviceName = deviceName;
        this.address = address;
        this.mRssi = mRssi;
    }
}
