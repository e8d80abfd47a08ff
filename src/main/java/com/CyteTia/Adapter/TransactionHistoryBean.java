/*
 * Holds one transaction history row as strings. There are no setters or constructor arguments, so
 * every field stays null unless it is filled by reflection, such as JSON binding.
 */
package com.CyteTia.Adapter;

public class TransactionHistoryBean {

    private String operator, cutomerNumber, baseAmount, transactionID, memberID, date, aadhar, status;

    public String getOperator() {
        return operator;
    }

    public String getCutomerNumber() {
        return cutomerNumber;
    }

    public String getBaseAmount() {
        return baseAmount;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getMemberID() {
        return memberID;
    }

    public String getDate() {
        return date;
    }

    public String getAadhar() {
        return aadhar;
    }

    public String getStatus() {
        return status;
    }
}
