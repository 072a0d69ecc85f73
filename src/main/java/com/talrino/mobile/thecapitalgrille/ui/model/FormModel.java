/*
 * Mutable bean for the event request form. Every value, including guest count, date, time and
 * location count, is kept as an unparsed string, so callers must convert and validate.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Event request form values.
 */
public class FormModel implements Serializable {
    private String guest;
    private String time;
    private String date;
    private String name;
    private String phoneNumber;
    private String email;
    /**
     * locationCount is a string, not a number, so zero or empty input passes through unchanged.
     */
    private String locationCount;

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLocationCount() {
        return locationCount;
    }

    public void setLocationCount(String locationCount) {
        this.locationCount = locationCount;
    }
}
