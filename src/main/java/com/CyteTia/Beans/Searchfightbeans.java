/*
 * Carries one flight search result between screens. It is Serializable, so it can travel in an
 * Intent or Bundle. Every value, including the price and the yes/no fields, is held as a string.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

public class Searchfightbeans implements Serializable {
    /**
     * The field names start with capitals, so a parser that maps by field name expects keys
     * spelled exactly the same way. Islcc, GSTAllowed and IsGSTMandatory hold text, not booleans.
     */
    private String SourceName, DestinationName, AirlineName, Price, Islcc, GSTAllowed, IsGSTMandatory, ResultIndex, Airimges, Duration;

    public String getSourceName() {
        return SourceName;
    }

    public void setSourceName(String sourceName) {
        SourceName = sourceName;
    }

    public String getDestinationName() {
        return DestinationName;
    }

    public void setDestinationName(String destinationName) {
        DestinationName = destinationName;
    }

    public String getAirlineName() {
        return AirlineName;
    }

    public void setAirlineName(String airlineName) {
        AirlineName = airlineName;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getIslcc() {
        return Islcc;
    }

    public void setIslcc(String islcc) {
        Islcc = islcc;
    }

    public String getGSTAllowed() {
        return GSTAllowed;
    }

    public void setGSTAllowed(String GSTAllowed) {
        this.GSTAllowed = GSTAllowed;
    }

    public String getIsGSTMandatory() {
        return IsGSTMandatory;
    }

    public void setIsGSTMandatory(String isGSTMandatory) {
        IsGSTMandatory = isGSTMandatory;
    }

    public String getResultIndex() {
        return ResultIndex;
    }

    public void setResultIndex(String resultIndex) {
        ResultIndex = resultIndex;
    }

    public String getAirimges() {
        return Airimges;
    }

    public void setAirimges(String airimges) {
        Airimges = airimges;
    }

    /**
     * Duration has a getter but no setter, so only reflection-based parsing fills it. The other
     * fields can also be set by hand.
     */
    public String getDuration() {
        return Duration;
    }
}
