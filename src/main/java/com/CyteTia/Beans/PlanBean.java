/*
 * Holds a request's ids, numbers, request date, transaction id, amount and member details as
 * fields, each read and written only through its own getter and setter, with no checks or derived
 * values.
 */
package com.CyteTia.Beans;

public class PlanBean {

    /**
     * The int fields default to 0, so an unset id reads the same as an id of 0.
     */
    private int ReqId;
    private int requestbymsrno;
    private int adminmsrno;
    private String RequestDate;
    private String TranId;
    /**
     * A double, so sums can pick up binary rounding, e.g. 0.1 + 0.2 gives 0.30000000000000004;
     * round before displaying or comparing for equality.
     */
    private double amount;
    private int mm;
    private int idpurchase;
    private String MemberId;
    /**
     * MemberName and membertype share one declaration but are separate fields, each with its own
     * getter and setter, and both start as null.
     */
    private String MemberName, membertype;
    /**
     * ActiveDate and ActiveStatus are typed Object, so their setters accept any value, including
     * null, and a reader must check the runtime type with instanceof before casting.
     */
    private Object ActiveDate;
    private Object ActiveStatus;

    public String getMembertype() {
        return membertype;
    }

    public void setMembertype(String membertype) {
        this.membertype = membertype;
    }

    public int getMm() {
        return mm;
    }

    public void setMm(int mm) {
        this.mm = mm;
    }

    public int getRequestbymsrno() {
        return requestbymsrno;
    }

    public void setRequestbymsrno(int requestbymsrno) {
        this.requestbymsrno = requestbymsrno;
    }

    public int getReqId() {
        return ReqId;
    }

    public void setReqId(int reqId) {
        ReqId = reqId;
    }

    public int getAdminmsrno() {
        return adminmsrno;
    }

    public void setAdminmsrno(int adminmsrno) {
        this.adminmsrno = adminmsrno;
    }

    public String getRequestDate() {
        return RequestDate;
    }

    public void setRequestDate(String requestDate) {
        RequestDate = requestDate;
    }

    public Object getActiveDate() {
        return ActiveDate;
    }

    public void setActiveDate(Object activeDate) {
        ActiveDate = activeDate;
    }


    public String getTranId() {
        return TranId;
    }

    public void setTranId(String TranId) {
        this.TranId = TranId;
    }

    public Object getActiveStatus() {
        return ActiveStatus;
    }

    public void setActiveStatus(Object activeStatus) {
        ActiveStatus = activeStatus;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getIdpurchase() {
        return idpurchase;
    }

    public void setIdpurchase(int idpurchase) {
        this.idpurchase = idpurchase;
    }

    public String getMemberId() {
        return MemberId;
    }

    public void setMemberId(String MemberId) {
        this.MemberId = MemberId;
    }

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String MemberName) {
        this.MemberName = MemberName;
    }

}
