/*
 * Holds a balance response as three nested plain objects: the outer bean holds a balinfo envelope,
 * the envelope holds a response code, response text, message and a DATA payload, and DATA holds
 * transaction identifiers, three balance groups and charge details. Nothing here computes or
 * validates. Every member is a private field with a getter and setter, and each value stays null
 * until it is set. Readers walk getBalinfo(), then getDATA(), then a field getter, so each step
 * needs a null check. AepsWithdrawalBean declares the same field set under a balwd envelope.
 */
package com.CyteTia.Beans;

import com.CyteTia.Utills.SuperCastClass;

/**
 * Extends SuperCastClass, so an instance can be used wherever that type is expected; the only
 * state added here is the balinfo envelope.
 */
public class AepsBalanceInfoBean extends SuperCastClass {

    /**
     * Null until setBalinfo runs; getBalinfo never creates one on demand.
     */
    private BalinfoBean balinfo;

    public BalinfoBean getBalinfo() {
        return balinfo;
    }

    /**
     * Replaces the stored reference; passing null clears it, and later getBalinfo calls then
     * return null.
     */
    public void setBalinfo(BalinfoBean balinfo) {
        this.balinfo = balinfo;
    }

    /**
     * Static nested class, so it can be built without an enclosing AepsBalanceInfoBean instance.
     */
    public static class BalinfoBean {

        /**
         * Field names keep their upper-case, underscore spelling. A mapper that binds by field
         * name matches keys such as RESP_CODE exactly, so renaming a field breaks that match even
         * if the accessor names stay the same.
         */
        private String RESP_CODE;
        private String RESPONSE;
        private String RESP_MSG;
        /**
         * DATA may be null when it was never set; check it before reading any balance or
         * transaction field.
         */
        private DATABean DATA;

        public String getRESP_CODE() {
            return RESP_CODE;
        }

        public void setRESP_CODE(String RESP_CODE) {
            this.RESP_CODE = RESP_CODE;
        }

        public String getRESPONSE() {
            return RESPONSE;
        }

        public void setRESPONSE(String RESPONSE) {
            this.RESPONSE = RESPONSE;
        }

        public String getRESP_MSG() {
            return RESP_MSG;
        }

        public void setRESP_MSG(String RESP_MSG) {
            this.RESP_MSG = RESP_MSG;
        }

        /**
         * Returns the stored DATA object itself, not a copy, so edits made through the result also
         * change this bean.
         */
        public DATABean getDATA() {
            return DATA;
        }

        public void setDATA(DATABean DATA) {
            this.DATA = DATA;
        }

        /**
         * Flat record of one transaction's details; every value is a string or an untyped Object,
         * with no parsing, defaults or checks.
         */
        public static class DATABean {

            /**
             * Identifiers and codes are strings, so values with leading zeros keep them, which a
             * numeric type would drop.
             */
            private String RRN;
            private String IIN;
            private String ResponseCode;
            /**
             * AccountType through BalanceAmount form one balance group. The Ledger and Actual
             * groups below repeat the same five fields with a suffix, and nothing here ties the
             * three groups together or checks that they agree.
             */
            private String AccountType;
            private String BalanceType;
            private String CurrancyCode;
            private String BalanceIndicator;
            /**
             * Amounts are text, so arithmetic needs a parse that handles null and non-numeric
             * input. For example, "125.50" must become a decimal before it can be compared with
             * another amount.
             */
            private String BalanceAmount;
            private String AccountTypeLedger;
            private String BalanceTypeLedger;
            private String CurrancyCodeLedger;
            private String BalanceIndicatorLedger;
            private String BalanceAmountLedger;
            private String AccountTypeActual;
            private String BalanceTypeActual;
            private String CurrancyCodeActual;
            private String BalanceIndicatorActual;
            private String BalanceAmountActual;
            /**
             * Status is free-form text; this class defines no allowed values.
             */
            private String Status;
            private String UIDAIAuthenticationCode;
            private String RetailerTxnId;
            private String TerminalId;
            private String STAN;
            /**
             * txnDate is stored as text with no date format enforced.
             */
            private String txnDate;
            private String paidAmount;
            /**
             * AID, Agentd_id, txnCharge and Commission are declared Object, so their runtime type
             * is whatever was stored. Test it with instanceof before casting, or a
             * ClassCastException is thrown.
             */
            private Object AID;
            private Object Agentd_id;
            private Object txnCharge;
            private Object Commission;
            private String Aadhar;
            /**
             * TxnAmount, like the balance amounts, is text and needs parsing before any
             * arithmetic.
             */
            private String TxnAmount;

            /**
             * Accessors follow a different order from the fields; each pair just reads or replaces
             * one field, with no copying or validation.
             */
            public String getSTAN() {
                return STAN;
            }

            public void setSTAN(String STAN) {
                this.STAN = STAN;
            }

            public String getRRN() {
                return RRN;
            }

            public void setRRN(String RRN) {
                this.RRN = RRN;
            }

            public String getAadhar() {
                return Aadhar;
            }

            public void setAadhar(String Aadhar) {
                this.Aadhar = Aadhar;
            }

            public String getIIN() {
                return IIN;
            }

            public void setIIN(String IIN) {
                this.IIN = IIN;
            }

            public String getTxnAmount() {
                return TxnAmount;
            }

            public void setTxnAmount(String TxnAmount) {
                this.TxnAmount = TxnAmount;
            }

            public String getResponseCode() {
                return ResponseCode;
            }

            public void setResponseCode(String ResponseCode) {
                this.ResponseCode = ResponseCode;
            }

            public String getAccountType() {
                return AccountType;
            }

            public void setAccountType(String AccountType) {
                this.AccountType = AccountType;
            }

            public String getBalanceType() {
                return BalanceType;
            }

            public void setBalanceType(String BalanceType) {
                this.BalanceType = BalanceType;
            }

            public String getCurrancyCode() {
                return CurrancyCode;
            }

            public void setCurrancyCode(String CurrancyCode) {
                this.CurrancyCode = CurrancyCode;
            }

            public String getBalanceIndicator() {
                return BalanceIndicator;
            }

            public void setBalanceIndicator(String BalanceIndicator) {
                this.BalanceIndicator = BalanceIndicator;
            }

            public String getBalanceAmount() {
                return BalanceAmount;
            }

            public void setBalanceAmount(String BalanceAmount) {
                this.BalanceAmount = BalanceAmount;
            }

            public String getAccountTypeLedger() {
                return AccountTypeLedger;
            }

            public void setAccountTypeLedger(String AccountTypeLedger) {
                this.AccountTypeLedger = AccountTypeLedger;
            }

            public String getBalanceTypeLedger() {
                return BalanceTypeLedger;
            }

            public void setBalanceTypeLedger(String BalanceTypeLedger) {
                this.BalanceTypeLedger = BalanceTypeLedger;
            }

            public String getCurrancyCodeLedger() {
                return CurrancyCodeLedger;
            }

            public void setCurrancyCodeLedger(String CurrancyCodeLedger) {
                this.CurrancyCodeLedger = CurrancyCodeLedger;
            }

            public String getBalanceIndicatorLedger() {
                return BalanceIndicatorLedger;
            }

            public void setBalanceIndicatorLedger(String BalanceIndicatorLedger) {
                this.BalanceIndicatorLedger = BalanceIndicatorLedger;
            }

            public String getBalanceAmountLedger() {
                return BalanceAmountLedger;
            }

            public void setBalanceAmountLedger(String BalanceAmountLedger) {
                this.BalanceAmountLedger = BalanceAmountLedger;
            }

            public String getAccountTypeActual() {
                return AccountTypeActual;
            }

            public void setAccountTypeActual(String AccountTypeActual) {
                this.AccountTypeActual = AccountTypeActual;
            }

            public String getBalanceTypeActual() {
                return BalanceTypeActual;
            }

            public void setBalanceTypeActual(String BalanceTypeActual) {
                this.BalanceTypeActual = BalanceTypeActual;
            }

            public String getCurrancyCodeActual() {
                return CurrancyCodeActual;
            }

            public void setCurrancyCodeActual(String CurrancyCodeActual) {
                this.CurrancyCodeActual = CurrancyCodeActual;
            }

            public String getBalanceIndicatorActual() {
                return BalanceIndicatorActual;
            }

            public void setBalanceIndicatorActual(String BalanceIndicatorActual) {
                this.BalanceIndicatorActual = BalanceIndicatorActual;
            }

            public String getBalanceAmountActual() {
                return BalanceAmountActual;
            }

            public void setBalanceAmountActual(String BalanceAmountActual) {
                this.BalanceAmountActual = BalanceAmountActual;
            }

            public String getStatus() {
                return Status;
            }

            public void setStatus(String Status) {
                this.Status = Status;
            }

            public String getUIDAIAuthenticationCode() {
                return UIDAIAuthenticationCode;
            }

            public void setUIDAIAuthenticationCode(String UIDAIAuthenticationCode) {
                this.UIDAIAuthenticationCode = UIDAIAuthenticationCode;
            }

            public String getRetailerTxnId() {
                return RetailerTxnId;
            }

            public void setRetailerTxnId(String RetailerTxnId) {
                this.RetailerTxnId = RetailerTxnId;
            }

            public String getTerminalId() {
                return TerminalId;
            }

            public void setTerminalId(String TerminalId) {
                this.TerminalId = TerminalId;
            }

            public String getTxnDate() {
                return txnDate;
            }

            public void setTxnDate(String txnDate) {
                this.txnDate = txnDate;
            }

            /**
             * Returns the stored Object unconverted; check its type before casting, as for the
             * field declarations.
             */
            public Object getTxnCharge() {
                return txnCharge;
            }

            public void setTxnCharge(Object txnCharge) {
                this.txnCharge = txnCharge;
            }

            public String getPaidAmount() {
                return paidAmount;
            }

            public void setPaidAmount(String paidAmount) {
                this.paidAmount = paidAmount;
            }

            public Object getCommission() {
                return Commission;
            }

            public void setCommission(Object Commission) {
                this.Commission = Commission;
            }

            public Object getAID() {
                return AID;
            }

            public void setAID(Object AID) {
                this.AID = AID;
            }

            /**
             * Accessor names keep the field spelling Agentd_id, so bean-property tooling sees the
             * property under that exact name.
             */
            public Object getAgentd_id() {
                return Agentd_id;
            }

            public void setAgentd_id(Object Agentd_id) {
                this.Agentd_id = Agentd_id;
            }
        }
    }
}
