/*
 * Serializable bean for a reservation confirmation: date, time, guest count, confirmation number
 * and confirmation code, all stored as strings with plain getters and setters.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class ConfirmReservationModel implements Serializable{
    /**
     * Date and time are unparsed text, so any format checks or conversions fall to the code that
     * sets or reads them.
     */
    private String dateReserved;
    private String timeReserved;
    /**
     * The guest count is a String too, so arithmetic on it needs parsing first; it is null until
     * set.
     */
    private String numberOfGuest;
    private String confirmationNumber;
    private String confirmationCode;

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

    public String getNumberOfGuest() {
        return numberOfGuest;
    }

    public void setNumberOfGuest(String numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getConfirmationCode(){
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode){
        this.confirmationCode = confirmationCode;
    }

}
