/*
 * Builds the single sign-on request from the caller's account id and contact details; every field
 * has only a setter.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Wine locker single sign-on request body.
 */
public class SingleSignOnPostModel implements Serializable {
    /**
     * Unlike the int userID in SingleSignOnModel, this is a long, so ids beyond the int range fit.
     * It is 0 when never set.
     */
    private long externalAccountID;
    private String email;
    private String phoneNumber;
    private String firstName;
    private String lastName;
    private String username;

    public void setExternalAccountID(long externalAccountID) {
        this.externalAccountID = externalAccountID;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
