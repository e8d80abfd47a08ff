/*
 * Carries one report row: member and account fields, an amount, status text and code, several
 * reference IDs, a receipt link and a creation date, each through a plain getter and setter.
 * Nothing is parsed or checked, so dates and codes stay as text exactly as set.
 */
package com.CyteTia.Beans;

public class ExpressDmrReportBean {

    /**
     * Defaults to 0 when never set, which a reader can't tell apart from a real ID of 0.
     */
    private int Id;
    private String MemberID;
    private String BeneAC;
    private String Ifsc;
    /**
     * Stored as a double, so decimal amounts are approximations: adding 0.1 and 0.2 gives
     * 0.30000000000000004. Formatting for display, for example String.format("%.2f", amount)
     * giving "0.30", keeps that out of view.
     */
    private double Amount;
    private String RRNNO;
    private String Status;
    private String Createdate;
    /**
     * Kept separately from Status. The class doesn't relate the two, so each must be set on its
     * own.
     */
    private String statusCode;
    private String ReceiptLink;
    private String BankTxnId;
    private String AgentOrderId;
    private String EzulixorderId;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getMemberID() {
        return MemberID;
    }

    public void setMemberID(String memberID) {
        MemberID = memberID;
    }

    public String getBeneAC() {
        return BeneAC;
    }

    public void setBeneAC(String beneAC) {
        BeneAC = beneAC;
    }

    public String getIfsc() {
        return Ifsc;
    }

    public void setIfsc(String ifsc) {
        Ifsc = ifsc;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getRRNNO() {
        return RRNNO;
    }

    public void setRRNNO(String RRNNO) {
        this.RRNNO = RRNNO;
    }

    public String getBankTxnId() {
        return BankTxnId;
    }

    public void setBankTxnId(String bankTxnId) {
        BankTxnId = bankTxnId;
    }

    public String getAgentOrderId() {
        return AgentOrderId;
    }

    public void setAgentOrderId(String agentOrderId) {
        AgentOrderId = agentOrderId;
    }

    public String getEzulixorderId() {
        return EzulixorderId;
    }

    public void setEzulixorderId(String ezulixorderId) {
        EzulixorderId = ezulixorderId;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getCreatedate() {
        return Createdate;
    }

    public void setCreatedate(String createdate) {
        Createdate = createdate;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getReceiptLink() {
        return ReceiptLink;
    }

    public void setReceiptLink(String receiptLink) {
        ReceiptLink = receiptLink;
    }
}
