/*
 * Holds one bus search result: arrival and departure times, TravelName, BusType, AvailableSeats,
 * ResultIndex, currency code and published price as strings, plus lists of boarding points,
 * dropping points and cancellation policies.
 */
package com.CyteTia.Beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing an instance also serializes its three lists, so every element type in them must be
 * Serializable too; Searchbustbeanscancel is. With no serialVersionUID declared, any field change
 * alters the derived one.
 */
public class Searchbustbeans implements Serializable {
    private String ArrivalTime;
    private String DepartureTime;
    private String TravelName;
    private String BusType;
    /**
     * AvailableSeats and PublishedPrice are text; as strings "9" sorts after "10", so use
     * Integer.parseInt or Double.parseDouble before sorting, comparing or adding them.
     */
    private String AvailableSeats;
    private String ResultIndex;
    private String CurrencyCode;
    private String PublishedPrice;

    public String getArrivalTime() {
        return ArrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        ArrivalTime = arrivalTime;
    }

    public String getAvailableSeats() {
        return AvailableSeats;
    }

    public void setAvailableSeats(String availableSeats) {
        AvailableSeats = availableSeats;
    }

    public String getDepartureTime() {
        return DepartureTime;
    }

    public void setDepartureTime(String departureTime) {
        DepartureTime = departureTime;
    }

    public String getBusType() {
        return BusType;
    }

    public void setBusType(String busType) {
        BusType = busType;
    }

    public String getTravelName() {
        return TravelName;
    }

    public void setTravelName(String travelName) {
        TravelName = travelName;
    }

    public String getResultIndex() {
        return ResultIndex;
    }

    public void setResultIndex(String resultIndex) {
        ResultIndex = resultIndex;
    }

    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        CurrencyCode = currencyCode;
    }

    public String getPublishedPrice() {
        return PublishedPrice;
    }

    public void setPublishedPrice(String publishedPrice) {
        PublishedPrice = publishedPrice;
    }

    // each bus's own boarding and dropping points and cancellation policy, as the search reply gives them
    private ArrayList<BoardingPointsDetailsbean> BoardingPoints;
    private ArrayList<DroppingPointsDetailsbean> DroppingPoints;
    private ArrayList<Searchbustbeanscancel> CancellationPolicies;

    /**
     * Only getters are declared for the three lists; each returns the stored list itself, so a
     * caller that adds to it changes this bean, and each is null until its field is assigned.
     */
    public ArrayList<BoardingPointsDetailsbean> getBoardingPoints() {
        return BoardingPoints;
    }

    public ArrayList<DroppingPointsDetailsbean> getDroppingPoints() {
        return DroppingPoints;
    }

    public ArrayList<Searchbustbeanscancel> getCancellationPolicies() {
        return CancellationPolicies;
    }
}
