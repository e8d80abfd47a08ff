/*
 * Holds one cancellation policy entry of the kind Searchbustbeans lists: charge, charge type,
 * policy text, TimeBeforeDept and a FromDate/ToDate pair, all as strings with plain accessors.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

/**
 * Being Serializable lets a Searchbustbeans that lists these be serialized as well.
 */
public class Searchbustbeanscancel implements Serializable {
    /**
     * Charge and charge type are separate strings; no calculation combines them here, and no value
     * is parsed.
     */
    private String CancellationCharge;
    private String CancellationChargeType;
    private String PolicyString;
    private String TimeBeforeDept;
    /**
     * FromDate and ToDate are plain strings, so nothing here checks that FromDate comes before
     * ToDate.
     */
    private String FromDate;
    private String ToDate;

    public String getCancellationCharge() {
        return CancellationCharge;
    }

    public void setCancellationCharge(String cancellationCharge) {
        CancellationCharge = cancellationCharge;
    }

    public String getCancellationChargeType() {
        return CancellationChargeType;
    }

    public void setCancellationChargeType(String cancellationChargeType) {
        CancellationChargeType = cancellationChargeType;
    }

    public String getPolicyString() {
        return PolicyString;
    }

    public void setPolicyString(String policyString) {
        PolicyString = policyString;
    }

    public String getTimeBeforeDept() {
        return TimeBeforeDept;
    }

    public void setTimeBeforeDept(String timeBeforeDept) {
        TimeBeforeDept = timeBeforeDept;
    }

    public String getFromDate() {
        return FromDate;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public String getToDate() {
        return ToDate;
    }

    public void setToDate(String toDate) {
        ToDate = toDate;
    }
}
