/*
 * Read-only owner entry. lockerOwnerType is a free string, and the code here keeps no fixed set of
 * values. userID and consumeCount are ints that default to 0. externalAccountID is kept as a
 * separate string id.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * An owner or key holder of a locker.
 */
public class LockerOwnersModel implements Serializable {
    private String lockerOwnerType;
    private int userID;
    private int consumeCount;
    private String externalAccountID;
    private String firstName;
    private String lastName;
    private String email;
    private String username;

    public String getLockerOwnerType() {
        return lockerOwnerType;
    }

    public int getUserID() {
        return userID;
    }

    public int getConsumeCount() {
        return consumeCount;
    }

    public String getExternalAccountID() {
        return externalAccountID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }
}
