/*
 * Holds the outcome of a reservation call, a status string and the confirmation, both read-only
 * here.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Result of making or changing a reservation.
 */
public class ReservationResponseModel implements Serializable {
    private ConfirmReservationModel confirmation;
    private String status;

    public ConfirmReservationModel getConfirmation() {
        return confirmation;
    }

    public String getStatus() {
        return status;
    }
}
