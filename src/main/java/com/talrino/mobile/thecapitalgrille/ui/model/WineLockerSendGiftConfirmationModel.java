/*
 * Gathers what a gift confirmation carries: the giftee's full name, id, first and last names, the
 * gifter's name, a wine count, a message, the locker's gift name and location, and a list of
 * LockerWines. Every value is a string except the wine list, and nothing is derived. The full name
 * and the first and last names are stored separately, so setting one does not update the others.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineLockerSendGiftConfirmationModel implements Serializable {
    private String gifteeName;
    /**
     * The id is text, not a number, so comparing it with an int locker id needs a conversion.
     */
    private String gifteeId;
    private String gifterName;
    /**
     * The count is kept as text, so a value such as "3" must be parsed before any arithmetic.
     */
    private String gifteeWineCount;
    private String message;
    private String firstNameGiftee;
    private String lastNameGiftee;
    private String lockerGiftName;
    private String lockerAddressLocation;
    /**
     * Returned by reference, so edits made to the list from outside change this model.
     */
    private List<LockerWines> lockerWines;

    public String getGifteeName() {
        return gifteeName;
    }

    public void setGifteeName(String gifteeName) {
        this.gifteeName = gifteeName;
    }

    public String getGifteeId() {
        return gifteeId;
    }

    public void setGifteeId(String gifteeId) {
        this.gifteeId = gifteeId;
    }

    public String getGifterName() {
        return gifterName;
    }

    public void setGifterName(String gifterName) {
        this.gifterName = gifterName;
    }

    public String getGifteeWineCount() {
        return gifteeWineCount;
    }

    public void setGifteeWineCount(String gifteeWineCount) {
        this.gifteeWineCount = gifteeWineCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFirstNameGiftee() {
        return firstNameGiftee;
    }

    public void setFirstNameGiftee(String firstNameGiftee) {
        this.firstNameGiftee = firstNameGiftee;
    }

    public String getLastNameGiftee() {
        return lastNameGiftee;
    }

    public void setLastNameGiftee(String lastNameGiftee) {
        this.lastNameGiftee = lastNameGiftee;
    }

    public String getLockerGiftName() {
        return lockerGiftName;
    }

    public void setLockerGiftName(String lockerGiftName) {
        this.lockerGiftName = lockerGiftName;
    }

    public List<LockerWines> getLockerWines() {
        return lockerWines;
    }

    public void setLockerWines(List<LockerWines> lockerWines) {
        this.lockerWines = lockerWines;
    }

    public String getLockerAddressLocation() {
        return lockerAddressLocation;
    }

    public void setLockerAddressLocation(String lockerAddressLocation) {
        this.lockerAddressLocation = lockerAddressLocation;
    }
}
