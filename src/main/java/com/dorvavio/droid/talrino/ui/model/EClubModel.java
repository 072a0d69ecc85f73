/*
 * Builds a write-only request object. Callers fill each field through its setter, and no getter in
 * this class reads any of them back.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Insider (eClub) sign-up request.
 */
public class EClubModel implements Serializable {

    private String source;
    private String channel;
    private String scenario;
    private String status;
    /**
     * Timestamp and date of birth are stored as strings, so the caller chooses and formats them;
     * the class does no parsing or validation.
     */
    private String timestamp;
    private String firstName;
    private String lastName;
    private String email;
    private String dateOfBirth;
    /**
     * The nested GuestInfoModel is held by reference. The first name, last name and email here are
     * separate fields and are not copied from it.
     */
    private GuestInfoModel guestInfo;

    public void setSource(String source) {
        this.source = source;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGuestInfo(GuestInfoModel guestInfo) {
        this.guestInfo = guestInfo;
    }
}
