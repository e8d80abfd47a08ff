/*
 * Pairs a location with a time string in a Serializable holder. Both fields start null and are
 * stored exactly as given.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

public class DroppingPointsDetailsbean implements Serializable {
    private String   CityPointLocation;
    private String   CityPointTime;

    public String getCityPointTime() {
        return CityPointTime;
    }

    public void setCityPointTime(String cityPointTime) {
        CityPointTime = cityPointTime;
    }

    public String getCityPointLocation() {
        return CityPointLocation;
    }

    public void setCityPointLocation(String cityPointLocation) {
        CityPointLocation = cityPointLocation;
    }
}
