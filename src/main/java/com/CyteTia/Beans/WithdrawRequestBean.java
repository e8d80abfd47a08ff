/*
 * Holds one withdrawal request's bank, ifsc, ac, amount, dates, Stattus, memberid and three
 * transaction ids, each behind a plain getter and setter with no checks.
 */
package com.CyteTia.Beans;

public class WithdrawRequestBean {
    private String bank;
    private String ifsc;
    private String ac;
    /**
     * A double, so repeated additions can drift by binary rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004; round before showing or comparing.
     */
    private double amount;
    private String reqdate;
    /**
     * Stattus keeps this spelling in the field and in getStattus and setStattus, and callers must
     * use it as it stands.
     */
    private String Stattus;
    private String txnid;
    /**
     * atxnid and wtxnid are typed Object while txnid is a String, so readers must check the
     * runtime type before casting either of them.
     */
    private Object atxnid;
    private Object wtxnid;
    /**
     * adate and memberid share one declaration but are separate fields, and both are null until
     * set.
     */
    private String adate, memberid;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getReqdate() {
        return reqdate;
    }

    public void setReqdate(String reqdate) {
        this.reqdate = reqdate;
    }

    public String getStattus() {
        return Stattus;
    }

    public void setStattus(String stattus) {
        Stattus = stattus;
    }

    public String getTxnid() {
        return txnid;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public Object getAtxnid() {
        return atxnid;
    }

    public void setAtxnid(Object atxnid) {
        this.atxnid = atxnid;
    }

    public Object getWtxnid() {
        return wtxnid;
    }

    public void setWtxnid(Object wtxnid) {
        this.wtxnid = wtxnid;
    }

    public String getAdate() {
        return adate;
    }

    public void setAdate(String adate) {
        this.adate = adate;
    }
}
