/*
 * Read-only result; slots and confirmationCode are null until filled from outside the class, for
 * example by deserialization.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Availability check result: the open slots and the confirmation code.
 */
public class CheckReservationModel implements Serializable {
    private String[] slots;
    private String confirmationCode;

    /**
     * Returns the array itself, so a caller that changes an element changes the model.
     */
    public String[] getSlots() {
        return slots;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }
}
