/*
 * Models a nested reply: the outer object holds one SearchBean, which carries RESP_CODE, RESPONSE,
 * RESP_MSG and one DATABean holding a single sender's name, contact, address, balance, KYC, date
 * and PANCARD fields. Each level is a mutable holder with a getter and setter per field and no
 * logic, so a caller walks from search to DATA to the field it needs and checks each step for
 * null. Apart from four doubles, four booleans and two Object fields, every value is kept as a
 * string.
 */
package com.CyteTia.Beans;

import com.CyteTia.Utills.SuperCastClass;

/**
 * Extends SuperCastClass; the only state this class itself adds is search.
 */
public class SearchCustomerBean extends SuperCastClass {


    /**
     * Null until setSearch is called, so getSearch().getDATA() throws NullPointerException on a
     * freshly built instance.
     */
    private SearchBean search;

    public SearchBean getSearch() {
        return search;
    }

    public void setSearch(SearchBean search) {
        this.search = search;
    }

    /**
     * Static nested, so it is built with new SearchCustomerBean.SearchBean() without any outer
     * instance and holds no reference to one.
     */
    public static class SearchBean {

        /**
         * RESP_CODE is a String, so it must be compared with equals rather than ==; RESPONSE and
         * RESP_MSG are separate text fields, and nothing keeps them consistent with it.
         */
        private String RESP_CODE;
        private String RESPONSE;
        private String RESP_MSG;
        /**
         * Defaults to null; nothing in this class creates a DATABean, so DATA stays null unless
         * setDATA is called.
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

        public DATABean getDATA() {
            return DATA;
        }

        public void setDATA(DATABean DATA) {
            this.DATA = DATA;
        }

        /**
         * Also static nested, built with new SearchCustomerBean.SearchBean.DATABean(); one
         * instance holds one sender's record.
         */
        public static class DATABean {

            /**
             * Boolean fields default to false, so an unset flag reads the same as an explicit
             * false.
             */
            private boolean CUSTDOC_REJECT_FLAG;
            private String SENDER_TITLE;
            /**
             * The field and accessor names keep this exact spelling, as do SEDNER_GENDER and
             * PANCARD_REJET_REMARKS, so callers must write getSEDNER_FNAME() as it stands.
             */
            private String SEDNER_FNAME;
            private String SENDER_LNAME;
            private String SENDER_CUSTTYPE;
            private String SEDNER_GENDER;
            private String SENDER_EMAIL;
            /**
             * Mobile numbers are stored as doubles; String.valueOf on one gives floating-point
             * text, e.g. 9876543210.0 becomes "9.87654321E9", so getting the digits back needs a
             * cast to long or a number formatter.
             */
            private double SENDER_MOBILENO;
            private double SENDER_ALTMOBILENO;
            private String SENDER_ADDRESS1;
            private String SENDER_ADDRESS2;
            /**
             * STATE, CITY and PINCODE are plain strings with no format check; keeping PINCODE as
             * text preserves any leading zero.
             */
            private String STATE;
            private String CITY;
            private String PINCODE;
            /**
             * Both balances are doubles that default to 0.0, so a balance that was never set can't
             * be told apart from a real zero.
             */
            private double SENDER_AVAILBAL;
            private double SENDER_MONTHLYBAL;
            /**
             * A boolean despite its name, so its getter is isSENDER_VERIFICATIONCODE() and it
             * holds only true or false.
             */
            private boolean SENDER_VERIFICATIONCODE;
            private String SENDER_KYCSTATUS;
            private String SENDER_KYCTYPE;
            /**
             * The register, activation and birth dates are unparsed strings, so ordering them or
             * deriving an age requires parsing them first.
             */
            private String SENDER_REGISTERDATE;
            private String SENDER_ACTIVATIONDATE;
            private String SENDER_DOB;
            private boolean PREPAID_INSTRUMENTFLAG;
            private boolean PANCARD_FLAG;
            private String PANCARD_NO;
            /**
             * REJECT_REASON and REMARKS are typed Object, so they can hold any value or null, and
             * readers must test instanceof before casting.
             */
            private Object REJECT_REASON;
            private Object REMARKS;
            /**
             * These PANCARD reason, remarks and status fields are strings, separate from the
             * Object-typed REJECT_REASON and REMARKS above.
             */
            private String PANCARD_REJECT_REASON;
            private String PANCARD_REJET_REMARKS;
            private String PANCARD_STATUS;

            /**
             * Boolean getters use the is prefix, in line with the JavaBeans naming rule for
             * boolean properties.
             */
            public boolean isCUSTDOC_REJECT_FLAG() {
                return CUSTDOC_REJECT_FLAG;
            }

            public void setCUSTDOC_REJECT_FLAG(boolean CUSTDOC_REJECT_FLAG) {
                this.CUSTDOC_REJECT_FLAG = CUSTDOC_REJECT_FLAG;
            }

            public String getSENDER_TITLE() {
                return SENDER_TITLE;
            }

            public void setSENDER_TITLE(String SENDER_TITLE) {
                this.SENDER_TITLE = SENDER_TITLE;
            }

            public String getSEDNER_FNAME() {
                return SEDNER_FNAME;
            }

            public void setSEDNER_FNAME(String SEDNER_FNAME) {
                this.SEDNER_FNAME = SEDNER_FNAME;
            }

            public String getSENDER_LNAME() {
                return SENDER_LNAME;
            }

            public void setSENDER_LNAME(String SENDER_LNAME) {
                this.SENDER_LNAME = SENDER_LNAME;
            }

            public String getSENDER_CUSTTYPE() {
                return SENDER_CUSTTYPE;
            }

            public void setSENDER_CUSTTYPE(String SENDER_CUSTTYPE) {
                this.SENDER_CUSTTYPE = SENDER_CUSTTYPE;
            }

            public String getSEDNER_GENDER() {
                return SEDNER_GENDER;
            }

            public void setSEDNER_GENDER(String SEDNER_GENDER) {
                this.SEDNER_GENDER = SEDNER_GENDER;
            }

            public String getSENDER_EMAIL() {
                return SENDER_EMAIL;
            }

            public void setSENDER_EMAIL(String SENDER_EMAIL) {
                this.SENDER_EMAIL = SENDER_EMAIL;
            }

            public double getSENDER_MOBILENO() {
                return SENDER_MOBILENO;
            }

            /**
             * An int or long argument widens to double automatically; a long above 2^53 can lose
             * its lowest digits in that step.
             */
            public void setSENDER_MOBILENO(double SENDER_MOBILENO) {
                this.SENDER_MOBILENO = SENDER_MOBILENO;
            }

            public double getSENDER_ALTMOBILENO() {
                return SENDER_ALTMOBILENO;
            }

            public void setSENDER_ALTMOBILENO(double SENDER_ALTMOBILENO) {
                this.SENDER_ALTMOBILENO = SENDER_ALTMOBILENO;
            }

            public String getSENDER_ADDRESS1() {
                return SENDER_ADDRESS1;
            }

            public void setSENDER_ADDRESS1(String SENDER_ADDRESS1) {
                this.SENDER_ADDRESS1 = SENDER_ADDRESS1;
            }

            public String getSENDER_ADDRESS2() {
                return SENDER_ADDRESS2;
            }

            public void setSENDER_ADDRESS2(String SENDER_ADDRESS2) {
                this.SENDER_ADDRESS2 = SENDER_ADDRESS2;
            }

            public String getSTATE() {
                return STATE;
            }

            public void setSTATE(String STATE) {
                this.STATE = STATE;
            }

            public String getCITY() {
                return CITY;
            }

            public void setCITY(String CITY) {
                this.CITY = CITY;
            }

            public String getPINCODE() {
                return PINCODE;
            }

            public void setPINCODE(String PINCODE) {
                this.PINCODE = PINCODE;
            }

            public double getSENDER_AVAILBAL() {
                return SENDER_AVAILBAL;
            }

            public void setSENDER_AVAILBAL(double SENDER_AVAILBAL) {
                this.SENDER_AVAILBAL = SENDER_AVAILBAL;
            }

            public double getSENDER_MONTHLYBAL() {
                return SENDER_MONTHLYBAL;
            }

            public void setSENDER_MONTHLYBAL(double SENDER_MONTHLYBAL) {
                this.SENDER_MONTHLYBAL = SENDER_MONTHLYBAL;
            }

            public boolean isSENDER_VERIFICATIONCODE() {
                return SENDER_VERIFICATIONCODE;
            }

            public void setSENDER_VERIFICATIONCODE(boolean SENDER_VERIFICATIONCODE) {
                this.SENDER_VERIFICATIONCODE = SENDER_VERIFICATIONCODE;
            }

            public String getSENDER_KYCSTATUS() {
                return SENDER_KYCSTATUS;
            }

            public void setSENDER_KYCSTATUS(String SENDER_KYCSTATUS) {
                this.SENDER_KYCSTATUS = SENDER_KYCSTATUS;
            }

            public String getSENDER_KYCTYPE() {
                return SENDER_KYCTYPE;
            }

            public void setSENDER_KYCTYPE(String SENDER_KYCTYPE) {
                this.SENDER_KYCTYPE = SENDER_KYCTYPE;
            }

            public String getSENDER_REGISTERDATE() {
                return SENDER_REGISTERDATE;
            }

            public void setSENDER_REGISTERDATE(String SENDER_REGISTERDATE) {
                this.SENDER_REGISTERDATE = SENDER_REGISTERDATE;
            }

            public String getSENDER_ACTIVATIONDATE() {
                return SENDER_ACTIVATIONDATE;
            }

            public void setSENDER_ACTIVATIONDATE(String SENDER_ACTIVATIONDATE) {
                this.SENDER_ACTIVATIONDATE = SENDER_ACTIVATIONDATE;
            }

            public String getSENDER_DOB() {
                return SENDER_DOB;
            }

            public void setSENDER_DOB(String SENDER_DOB) {
                this.SENDER_DOB = SENDER_DOB;
            }

            public boolean isPREPAID_INSTRUMENTFLAG() {
                return PREPAID_INSTRUMENTFLAG;
            }

            public void setPREPAID_INSTRUMENTFLAG(boolean PREPAID_INSTRUMENTFLAG) {
                this.PREPAID_INSTRUMENTFLAG = PREPAID_INSTRUMENTFLAG;
            }

            public boolean isPANCARD_FLAG() {
                return PANCARD_FLAG;
            }

            public void setPANCARD_FLAG(boolean PANCARD_FLAG) {
                this.PANCARD_FLAG = PANCARD_FLAG;
            }

            public String getPANCARD_NO() {
                return PANCARD_NO;
            }

            public void setPANCARD_NO(String PANCARD_NO) {
                this.PANCARD_NO = PANCARD_NO;
            }

            public Object getREJECT_REASON() {
                return REJECT_REASON;
            }

            /**
             * Stores the reference it is given without copying, so later changes to a mutable
             * argument show through getREJECT_REASON().
             */
            public void setREJECT_REASON(Object REJECT_REASON) {
                this.REJECT_REASON = REJECT_REASON;
            }

            public Object getREMARKS() {
                return REMARKS;
            }

            public void setREMARKS(Object REMARKS) {
                this.REMARKS = REMARKS;
            }

            public String getPANCARD_REJECT_REASON() {
                return PANCARD_REJECT_REASON;
            }

            public void setPANCARD_REJECT_REASON(String PANCARD_REJECT_REASON) {
                this.PANCARD_REJECT_REASON = PANCARD_REJECT_REASON;
            }

            public String getPANCARD_REJET_REMARKS() {
                return PANCARD_REJET_REMARKS;
            }

            public void setPANCARD_REJET_REMARKS(String PANCARD_REJET_REMARKS) {
                this.PANCARD_REJET_REMARKS = PANCARD_REJET_REMARKS;
            }

            public String getPANCARD_STATUS() {
                return PANCARD_STATUS;
            }

            public void setPANCARD_STATUS(String PANCARD_STATUS) {
                this.PANCARD_STATUS = PANCARD_STATUS;
            }
        }
    }
}
