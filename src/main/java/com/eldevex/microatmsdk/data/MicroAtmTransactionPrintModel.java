/*
 * Read-only receipt data with getters only, filled by a deserializer that writes the fields
 * directly; unset amounts read 0.0, and unset strings or the list read null.
 */
package com.eldevex.microatmsdk.data;

import java.util.List;

/** What a transaction's receipt shows. */
public class MicroAtmTransactionPrintModel {
    private double transactionAmount;
    private double balanceAmount;
    private String bankRRN;
    private String transactionType;
    private String fpTransactionId;
    /**
     * Its rows are Parcelable, so the list can go into an Intent as it is.
     */
    private List<MiniStatementModel> miniStatementStructureModel;

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public String getBankRRN() {
        return bankRRN;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getFpTransactionId() {
        return fpTransactionId;
    }

    public List<MiniStatementModel> getMiniStatementStructureModel() {
        return miniStatementStructureModel;
    }
}
