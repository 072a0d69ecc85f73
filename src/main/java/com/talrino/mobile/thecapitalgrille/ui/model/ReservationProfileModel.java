/*
 * Holds the guest's reservations as one list. The setter stores the given list itself, so later
 * changes to it show through getReservations.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The guest's reservations (lookup request and response).
 */
public class ReservationProfileModel implements Serializable {
    private List<ReservationItem> reservations;

    public List<ReservationItem> getReservations() {
        return reservations;
    }

    public void setReservations(List<ReservationItem> reservations) {
        this.reservations = reservations;
    }
}
