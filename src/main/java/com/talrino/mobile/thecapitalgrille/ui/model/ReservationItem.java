/*
 * Describes one reservation: its confirmation number and code, corp id, restaurant number, status,
 * reserved date and time as strings, party size, special instructions and guest details. Most
 * accessors store and return values unchanged. getSpecialInstructions instead decodes the stored
 * text through Uri.decode and then CommonUtils.deEscapeCharacterReplacement, so the raw field and
 * the value returned can differ.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import android.net.Uri;

import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.GuestInfoModel;

import java.io.Serializable;

public class ReservationItem implements Serializable {

    private String confirmationNumber;
    private String corpId;
    private String restaurantNumber;
    private String status;
    private String confirmationCode;
    private String dateReserved;
    private String timeReserved;
    /**
     * Primitive int, so a reservation whose guest count was never set reports 0 guests.
     */
    private int numberOfGuests;
    private String specialInstructions;
    private GuestInfoModel guestInfo;

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public void setRestaurantNumber(String restaurantNumber) {
        this.restaurantNumber = restaurantNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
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

    public int getNumberOfGuests() {
        return numberOfGuests;
    }

    public void setNumberOfGuests(int numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    public String getSpecialInstructions() {
        // Percent-decoding runs first, then the project's de-escaping. For a stored
        // "table%20by%20window", the first step yields "table by window" before the second step
        // runs. Reading this value and writing it back stores the decoded form, not the original.
        return CommonUtils.deEscapeCharacterReplacement(Uri.decode(specialInstructions));
    }

    public void setSpecialInstructions(String specialInstructions) {
        // Stores the text raw; decoding happens only when it is read.
        this.specialInstructions = specialInstructions;
    }

    public GuestInfoModel getGuestInfo() {
        return guestInfo;
    }

    public void setGuestInfo(GuestInfoModel guestInfo) {
        this.guestInfo = guestInfo;
    }
}
