/*
 * Holds a guest's id, names, email, phone, date of birth and transactional value as strings.
 * Names, email and phone can be read back, while the id, date of birth and transactional value are
 * write-only here.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class GuestInfoModel implements Serializable {

    /**
     * The id has a setter only, so code holding a GuestInfoModel cannot read it back through this
     * class.
     */
    private String guestId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String dateOfBirth;
    /**
     * Transactional is a String rather than a boolean, so the caller decides its exact text.
     */
    private String transactional;

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setTransactional(String transactional) {
        this.transactional = transactional;
    }
}
