/*
 * Write-only holder: every field has a setter and none has a getter, so the code here can only
 * fill it, and its values leave the object only by reflection over its private fields, which is
 * how a field-based serializer reads them.
 */
package com.eldevex.microatmsdk.data;

/** The card as the reader read it, sent with a MicroATM transaction. */
public class CardDetails {
    private String cardNumber;
    private String pansn;
    private String track2Data;
    private String chipData;
    private String posEntryMode;
    private String expiryDate;
    /**
     * A double that is never set stays 0.0, while the String fields stay null.
     */
    private double amount;
    private String pin;
    private String newPin;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setPansn(String pansn) {
        this.pansn = pansn;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    public void setChipData(String chipData) {
        this.chipData = chipData;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }
}
