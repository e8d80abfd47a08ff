/*
 * Mutable holder of strings describing a beneficiary and its remitter: ids, mode, beniname,
 * beniac, beniifsc, beniid, a second name/mobile/accnt_nmber/ifsc_code set, verification status,
 * amount, bank name, login IP and device id.
 */
package com.CyteTia.Beans;

/**
 * Does not implement Serializable, so passing it to Java serialization fails with
 * NotSerializableException.
 */
public class BenDetailsBean {

    /**
     * These fields have package-private access, so classes in com.CyteTia.Beans can read or write
     * them directly, bypassing the accessors. beniname/beniac/beniifsc and
     * name/accnt_nmber/ifsc_code are separate fields, and setting one set leaves the other
     * unchanged. amount is text and needs parsing for arithmetic.
     */
    String  id, remit_nmbr, remitid, mode, beniname, beniac, beniifsc, beniid,
            loginip, deviceid ,name,mobile,accnt_nmber,ifsc_code,verification_status,amount,bankname;

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getLoginip() {
        return loginip;
    }

    public void setLoginip(String loginip) {
        this.loginip = loginip;
    }

    public String getBeniid() {
        return beniid;
    }

    public void setBeniid(String beniid) {
        this.beniid = beniid;
    }

    public String getBeniifsc() {
        return beniifsc;
    }

    public void setBeniifsc(String beniifsc) {
        this.beniifsc = beniifsc;
    }

    public String getBeniac() {
        return beniac;
    }

    public void setBeniac(String beniac) {
        this.beniac = beniac;
    }

    public String getBeniname() {
        return beniname;
    }

    public void setBeniname(String beniname) {
        this.beniname = beniname;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemitid() {
        return remitid;
    }

    public void setRemitid(String remitid) {
        this.remitid = remitid;
    }

    public String getRemit_nmbr() {
        return remit_nmbr;
    }

    public void setRemit_nmbr(String remit_nmbr) {
        this.remit_nmbr = remit_nmbr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccnt_nmber() {
        return accnt_nmber;
    }

    public void setAccnt_nmber(String accnt_nmber) {
        this.accnt_nmber = accnt_nmber;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public void setIfsc_code(String ifsc_code) {
        this.ifsc_code = ifsc_code;
    }

    public String getVerification_status() {
        return verification_status;
    }

    public void setVerification_status(String verification_status) {
        this.verification_status = verification_status;
    }
}
