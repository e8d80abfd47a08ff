/*
 * Holds one seat's layout position, gender flags, fare and tax breakdown as a Serializable data
 * holder with a getter and setter per field. Every field except pos and isSelected is a String, so
 * numeric amounts and flags come in and go out as text, and any arithmetic or comparison needs
 * parsing by the caller. No method validates or derives anything: each setter stores its argument
 * as given and each getter returns the stored reference. Because its fields are only String, int
 * and boolean, an instance can be written through Java serialization as a whole.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

/**
 * Fields left unset stay null, except pos at 0 and isSelected at false, so readers of the String
 * getters must handle null.
 */
public class BusSeatBean implements Serializable {
    /**
     * Column, height, row and width are kept as text. Turning them into grid coordinates, for
     * example "2" into 2, is up to the caller, and a non-numeric value would make Integer.parseInt
     * throw.
     */
    private String ColumnNo;
    private String Height;
    private String IsLadiesSeat;
    private String IsMalesSeat;
    /**
     * This field is public as well as exposed through getPos and setPos, so code can change it
     * directly without going through the setter. Nothing here ties it to RowNo, ColumnNo or
     * SeatIndex.
     */
    public int pos;
    private String IsUpper;
    private String RowNo;
    private String SeatFare;
    private String SeatIndex;
    /**
     * One declaration with two names: Width is an ordinary private String field like SeatName.
     */
    private String SeatName,Width;

    /**
     * Price fields hold text as received. Nothing here checks that the rounded-off values match
     * their unrounded counterparts or that the parts add up to a total.
     */
    private String CurrencyCode;
    private String BasePrice;
    private String Tax;
    private String OtherCharges;
    private String Discount;
    private String PublishedPrice;
    private String  PublishedPriceRoundedOff;
    private String  OfferedPrice;
    private String  OfferedPriceRoundedOff;
    private String  AgentCommission;
    private String  AgentMarkUp;
    private String  TDS;
    /**
     * This single declaration creates eleven private String fields, covering tax rates and amounts
     * plus SeatStatus and SeatType, and each has its own accessor pair below.
     */
    private String IGSTRate,
    CGSTAmount,CGSTRate,IGSTAmount,SGSTAmount,SGSTRate,TaxableAmount,
     SeatStatus,SeatType,CessAmount,CessRate;

    /**
     * Starts false for every new instance and changes through setSelected.
     */
    private boolean isSelected;


    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getColumnNo() {
        return ColumnNo;
    }

    public void setColumnNo(String columnNo) {
        ColumnNo = columnNo;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    /**
     * Returns the flag exactly as text, so a test like "true".equals(getIsLadiesSeat()) is
     * case-sensitive and gives false for null. The same holds for getIsMalesSeat and getIsUpper.
     */
    public String getIsLadiesSeat() {
        return IsLadiesSeat;
    }

    public void setIsLadiesSeat(String isLadiesSeat) {
        IsLadiesSeat = isLadiesSeat;
    }

    public String getIsMalesSeat() {
        return IsMalesSeat;
    }

    public void setIsMalesSeat(String isMalesSeat) {
        IsMalesSeat = isMalesSeat;
    }

    public String getIsUpper() {
        return IsUpper;
    }

    public void setIsUpper(String isUpper) {
        IsUpper = isUpper;
    }

    public String getRowNo() {
        return RowNo;
    }

    public void setRowNo(String rowNo) {
        RowNo = rowNo;
    }

    public String getSeatFare() {
        return SeatFare;
    }

    public void setSeatFare(String seatFare) {
        SeatFare = seatFare;
    }

    public String getSeatIndex() {
        return SeatIndex;
    }

    public void setSeatIndex(String seatIndex) {
        SeatIndex = seatIndex;
    }

    public String getSeatName() {
        return SeatName;
    }

    public void setSeatName(String seatName) {
        SeatName = seatName;
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String width) {
        Width = width;
    }

    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        CurrencyCode = currencyCode;
    }

    public String getBasePrice() {
        return BasePrice;
    }

    public void setBasePrice(String basePrice) {
        BasePrice = basePrice;
    }

    public String getTax() {
        return Tax;
    }

    public void setTax(String tax) {
        Tax = tax;
    }

    public String getOtherCharges() {
        return OtherCharges;
    }

    public void setOtherCharges(String otherCharges) {
        OtherCharges = otherCharges;
    }

    public String getDiscount() {
        return Discount;
    }

    public void setDiscount(String discount) {
        Discount = discount;
    }

    public String getPublishedPrice() {
        return PublishedPrice;
    }

    public void setPublishedPrice(String publishedPrice) {
        PublishedPrice = publishedPrice;
    }

    public String getPublishedPriceRoundedOff() {
        return PublishedPriceRoundedOff;
    }

    public void setPublishedPriceRoundedOff(String publishedPriceRoundedOff) {
        PublishedPriceRoundedOff = publishedPriceRoundedOff;
    }

    public String getOfferedPrice() {
        return OfferedPrice;
    }

    public void setOfferedPrice(String offeredPrice) {
        OfferedPrice = offeredPrice;
    }

    public String getOfferedPriceRoundedOff() {
        return OfferedPriceRoundedOff;
    }

    public void setOfferedPriceRoundedOff(String offeredPriceRoundedOff) {
        OfferedPriceRoundedOff = offeredPriceRoundedOff;
    }

    public String getAgentCommission() {
        return AgentCommission;
    }

    public void setAgentCommission(String agentCommission) {
        AgentCommission = agentCommission;
    }

    public String getAgentMarkUp() {
        return AgentMarkUp;
    }

    public void setAgentMarkUp(String agentMarkUp) {
        AgentMarkUp = agentMarkUp;
    }

    public String getTDS() {
        return TDS;
    }

    public void setTDS(String tds) {
        TDS = tds;
    }

    public String getIGSTRate() {
        return IGSTRate;
    }

    public void setIGSTRate(String igstRate) {
        IGSTRate = igstRate;
    }

    public String getCGSTAmount() {
        return CGSTAmount;
    }

    public void setCGSTAmount(String cgstAmount) {
        CGSTAmount = cgstAmount;
    }

    public String getCGSTRate() {
        return CGSTRate;
    }

    public void setCGSTRate(String cgstRate) {
        CGSTRate = cgstRate;
    }

    public String getIGSTAmount() {
        return IGSTAmount;
    }

    public void setIGSTAmount(String igstAmount) {
        IGSTAmount = igstAmount;
    }

    public String getSGSTAmount() {
        return SGSTAmount;
    }

    public void setSGSTAmount(String sgstAmount) {
        SGSTAmount = sgstAmount;
    }

    public String getSGSTRate() {
        return SGSTRate;
    }

    public void setSGSTRate(String sgstRate) {
        SGSTRate = sgstRate;
    }

    public String getTaxableAmount() {
        return TaxableAmount;
    }

    public void setTaxableAmount(String taxableAmount) {
        TaxableAmount = taxableAmount;
    }

    public String getSeatStatus() {
        return SeatStatus;
    }

    public void setSeatStatus(String seatStatus) {
        SeatStatus = seatStatus;
    }

    public String getSeatType() {
        return SeatType;
    }

    public void setSeatType(String seatType) {
        SeatType = seatType;
    }

    public String getCessAmount() {
        return CessAmount;
    }

    public void setCessAmount(String cessAmount) {
        CessAmount = cessAmount;
    }

    public String getCessRate() {
        return CessRate;
    }

    public void setCessRate(String cessRate) {
        CessRate = cessRate;
    }

    /**
     * Named isSelected rather than getSelected, the usual bean form for a boolean property called
     * selected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
