/*
 * Serializable pair of strings for one boarding point, its location and its time, with the time
 * stored as plain text rather than a parsed value.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

public class BoardingPointsDetailsbean implements Serializable {
    private String CityPointLocation,CityPointTime;

    public String getCityPointLocation() {
        return CityPointLocation;
    }

    public void setCityPointLocation(String cityPointLocation) {
        CityPointLocation = cityPointLocation;
    }

    public String getCityPointTime() {
        return CityPointTime;
    }

    public void setCityPointTime(String cityPointTime) {
        CityPointTime = cityPointTime;
    }
}
