/*
 * Holds the reservation fields for a payload: confirmation number, reserved date and time, guest
 * count, special instructions and guest details. Each one is stored and returned as given.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.GuestInfoModel;

import java.io.Serializable;

public class ReservationPayloadModel implements Serializable {

    private String confirmationNumber;
    private String dateReserved;
    private String timeReserved;
    /**
     * Named numberOfGuest in the singular, unlike numberOfGuests in ReservationItem, so code that
     * matches fields by name will not pair the two.
     */
    private int numberOfGuest;
    private String specialInstructions;
    private GuestInfoModel guestInfo;

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getDateReserved() {
        return dateReserved;
    }

    public void setDateReserved(String dateReserved) {
        this.dateReserved = dateReserved;
    }

    public String getTimeReserved() {
        return timeReserved;
    }

    public void setTimeReserved(String timeReserved) {
        this.timeReserved = timeReserved;
    }

    public int getNumberOfGuest() {
        return numberOfGuest;
    }

    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public String getSpecialInstructions() {
        // Returns the stored text unchanged, without the decoding that ReservationItem applies to
        // the same field.
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public GuestInfoModel getGuestInfo() {
        return guestInfo;
    }

    public void setGuestInfo(GuestInfoModel guestInfo) {
        this.guestInfo = guestInfo;
    }
}
