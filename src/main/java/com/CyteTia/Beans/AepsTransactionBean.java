/*
 * Plain record of one wallet entry: an integer transaction id and MsrNo, a string MemberID, Amount
 * and running Balance as doubles, a Factor string, dates and narration kept as text, and
 * delete/active flags.
 */
package com.CyteTia.Beans;

public class AepsTransactionBean {

    /**
     * Primitive fields default to 0, 0.0 or false rather than null, so an unset value cannot be
     * told apart from a real zero or false.
     */
    private int RWalletTransactionID;
    private int MsrNo;
    private String MemberID;
    /**
     * Amount and Balance are double, unlike the string amounts in the response beans, so
     * arithmetic needs no parsing step.
     */
    private double Amount;
    private double Balance;
    private String Factor;
    /**
     * CreateDate, AddDate and LastUpdate are plain strings; no date format or ordering between
     * them is enforced.
     */
    private String CreateDate;
    private String Narration;
    private boolean IsDelete;
    private boolean IsActive;
    private String AddDate;
    private String LastUpdate;

    public int getRWalletTransactionID() {
        return RWalletTransactionID;
    }

    public void setRWalletTransactionID(int RWalletTransactionID) {
        this.RWalletTransactionID = RWalletTransactionID;
    }

    public int getMsrNo() {
        return MsrNo;
    }

    public void setMsrNo(int MsrNo) {
        this.MsrNo = MsrNo;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double Amount) {
        this.Amount = Amount;
    }

    public double getBalance() {
        return Balance;
    }

    public void setBalance(double Balance) {
        this.Balance = Balance;
    }

    public String getFactor() {
        return Factor;
    }

    public void setFactor(String Factor) {
        this.Factor = Factor;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public String getNarration() {
        return Narration;
    }

    public void setNarration(String Narration) {
        this.Narration = Narration;
    }

    /**
     * Boolean getters are named isIsDelete and isIsActive, so bean-style tooling derives the
     * property names from those exact method names.
     */
    public boolean isIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(boolean IsDelete) {
        this.IsDelete = IsDelete;
    }

    public boolean isIsActive() {
        return IsActive;
    }

    public void setIsActive(boolean IsActive) {
        this.IsActive = IsActive;
    }

    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String AddDate) {
        this.AddDate = AddDate;
    }

    public String getLastUpdate() {
        return LastUpdate;
    }

    public void setLastUpdate(String LastUpdate) {
        this.LastUpdate = LastUpdate;
    }

    public String getMemberID() {
        return MemberID;
    }

    public void setMemberID(String MemberID) {
        this.MemberID = MemberID;
    }
}
