/*
 * Serializable holder for one display field (name, value, validation expression) together with its
 * biller category, name and id, grouping and bill-fetch markers, and a sub code.
 */
package com.CyteTia.Beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Bbgetbillinfobeans implements Serializable {
 /**
  * isgrouping and isbillfetch are strings, not booleans, so callers compare text rather than test
  * a flag. validationexp is only stored; nothing here applies it.
  */
 private  String displayname,displayvalue,validationexp,BillerCategory,BillerName,BillerId,isgrouping,isbillfetch;

    public String getIsbillfetch() {
        return isbillfetch;
    }

    public void setIsbillfetch(String isbillfetch) {
        this.isbillfetch = isbillfetch;
    }

    public String getIsgrouping() {
        return isgrouping;
    }

    public void setIsgrouping(String isgrouping) {
        this.isgrouping = isgrouping;
    }

    public String getBillerCategory() {
        return BillerCategory;
    }

    public void setBillerCategory(String billerCategory) {
        BillerCategory = billerCategory;
    }

    public String getBillerName() {
        return BillerName;
    }

    public void setBillerName(String billerName) {
        BillerName = billerName;
    }

    public String getBillerId() {
        return BillerId;
    }

    public void setBillerId(String billerId) {
        BillerId = billerId;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getDisplayvalue() {
        return displayvalue;
    }

    public void setDisplayvalue(String displayvalue) {
        this.displayvalue = displayvalue;
    }

    public String getValidationexp() {
        return validationexp;
    }

    public void setValidationexp(String validationexp) {
        this.validationexp = validationexp;
    }

    @SerializedName("Sub Code")
    @Expose
    private String SubCode;

    public String getSubCode() {
        return SubCode;
    }



    public void setSubCode(String subCode) {
        SubCode = subCode;
    }
}
