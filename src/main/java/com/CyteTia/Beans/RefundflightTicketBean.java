/*
 * Carries one refund-side flight ticket's ids, fee, statuses, addedon, ChangeRequestId,
 * Air_TokenId and EndUserIp as strings behind plain accessors, and can be serialized whole.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the JVM computes one from the class, so changing its fields
 * makes earlier serialized copies fail to deserialize.
 */
public class RefundflightTicketBean implements Serializable {
    private String TicketId;
    private String PNR;
    private String BookingId;
    private String AirPublishFee;
    private String FlightStatus;
    private String amountstatus;
    private String addedon;
    /**
     * ChangeRequestId is a string like the other ids and stays null until setChangeRequestId is
     * called.
     */
    private String ChangeRequestId;
    private String Air_TokenId;

    public String getTicketId() {
        return TicketId;
    }

    public void setTicketId(String ticketId) {
        TicketId = ticketId;
    }

    public String getPNR() {
        return PNR;
    }

    public void setPNR(String PNR) {
        this.PNR = PNR;
    }

    public String getBookingId() {
        return BookingId;
    }

    public void setBookingId(String bookingId) {
        BookingId = bookingId;
    }

    public String getAirPublishFee() {
        return AirPublishFee;
    }

    public void setAirPublishFee(String airPublishFee) {
        AirPublishFee = airPublishFee;
    }

    public String getFlightStatus() {
        return FlightStatus;
    }

    public void setFlightStatus(String flightStatus) {
        FlightStatus = flightStatus;
    }

    public String getAmountstatus() {
        return amountstatus;
    }

    public void setAmountstatus(String amountstatus) {
        this.amountstatus = amountstatus;
    }

    public String getAddedon() {
        return addedon;
    }

    public void setAddedon(String addedon) {
        this.addedon = addedon;
    }

    public String getChangeRequestId() {
        return ChangeRequestId;
    }

    public void setChangeRequestId(String changeRequestId) {
        ChangeRequestId = changeRequestId;
    }

    public String getAir_TokenId() {
        return Air_TokenId;
    }

    public void setAir_TokenId(String air_TokenId) {
        Air_TokenId = air_TokenId;
    }

    public String getEndUserIp() {
        return EndUserIp;
    }

    public void setEndUserIp(String endUserIp) {
        EndUserIp = endUserIp;
    }

    /**
     * Declared after the accessors that use it; Java resolves a field by name anywhere in its
     * class, so this placement has no effect on behavior.
     */
    private String EndUserIp;
}
