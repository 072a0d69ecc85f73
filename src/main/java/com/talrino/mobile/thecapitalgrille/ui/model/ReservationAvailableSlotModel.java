/*
 * Holds the guest count, location id, date and time of the reserved slot, all as strings set by
 * the caller. There are no getters, and the count is kept as text, so a value like "6" is never
 * parsed or checked.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * The reserved slot in a reservation notification.
 */
public class ReservationAvailableSlotModel implements Serializable {
    private String guestCount;
    private String locationID;
    private String reservationDate;
    private String reservationTime;

    public void setGuestCount(String guestCount) {
        this.guestCount = guestCount;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public void setReservationDate(String reservationDate) {
        this.reservationDate = reservationDate;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }
}
