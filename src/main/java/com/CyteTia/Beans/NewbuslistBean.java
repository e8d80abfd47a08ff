/*
 * Every field is a string with only a getter, so values arrive only through reflection-based
 * parsing of a reply whose keys match the field names. The amount stays text rather than a number.
 */
package com.CyteTia.Beans;

/** A member's bus booking as the booking list reply gives it. */
public class NewbuslistBean {
    private String id;
    private String booking_id;
    private String bookingstatus;
    private String pnrno;
    private String transactionid;
    private String amount;

    public String getId() {
        return id;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public String getBookingstatus() {
        return bookingstatus;
    }

    public String getPnrno() {
        return pnrno;
    }

    public String getTransactionid() {
        return transactionid;
    }

    public String getAmount() {
        return amount;
    }
}
