/*
 * Holds one card payment result as plain fields, each with its own getter and setter, so other
 * code can fill it and read it back; it does no checks or conversion of its own.
 */
package com.CyteTia.Beans;

public class MposBean {

    /**
     * An int, so it reads 0 until set; a reader can't tell an unset code from a reply that carried
     * 0.
     */
    private int ResponseCode;
    private String CardHolderName;
    /**
     * An int holds whole units only, so any fraction has to be dealt with by the caller before
     * setAmount; the default is 0.
     */
    private int Amount;
    private String CardBrand;
    private String CardType;
    /**
     * Dte is kept as text exactly as set; no parsing or format check happens here.
     */
    private String Dte;
    private String PaymentId;
    private String TransactionId;
    private String Rrn;
    private String TxnType;

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int responseCode) {
        ResponseCode = responseCode;
    }

    public String getCardHolderName() {
        return CardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        CardHolderName = cardHolderName;
    }

    public int getAmount() {
        return Amount;
    }

    public void setAmount(int amount) {
        Amount = amount;
    }

    public String getCardBrand() {
        return CardBrand;
    }

    public void setCardBrand(String cardBrand) {
        CardBrand = cardBrand;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public String getDte() {
        return Dte;
    }

    public void setDte(String dte) {
        Dte = dte;
    }

    public String getPaymentId() {
        return PaymentId;
    }

    public void setPaymentId(String paymentId) {
        PaymentId = paymentId;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public String getRrn() {
        return Rrn;
    }

    public void setRrn(String rrn) {
        Rrn = rrn;
    }

    public String getTxnType() {
        return TxnType;
    }

    public void setTxnType(String txnType) {
        TxnType = txnType;
    }


}
