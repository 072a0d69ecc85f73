/*
 * Collects a guest's private dining request: contact data, visit date and time, party size,
 * location count, comments and addresses to share with. Every field is a string with only a
 * setter, so the caller fills the object piece by piece. Nothing here reads or checks the values.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Private dining / event request details sent in the notification body.
 */
public class PrivateDiningInfoModel implements Serializable {
    /**
     * The two flags dateOfBirthMandatory and mandateDateOfVisit are text, so the caller chooses
     * their form and nothing here checks it.
     */
    private String dateOfBirthMandatory;
    private String mandateDateOfVisit;
    private String nationalAccounts;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String zipCode;
    private String comments;
    /**
     * This count and numberOfGuests are kept as text. A value like "12" is stored as given and
     * never parsed, so a non-numeric entry is not rejected here.
     */
    private String numberOfLocations;
    private String shareViaEmailIds;
    private String dateOfVisit;
    private String timeOfVisit;
    private String numberOfGuests;

    public void setDateOfBirthMandatory(String dateOfBirthMandatory) {
        this.dateOfBirthMandatory = dateOfBirthMandatory;
    }

    public void setMandateDateOfVisit(String mandateDateOfVisit) {
        this.mandateDateOfVisit = mandateDateOfVisit;
    }

    public void setNationalAccounts(String nationalAccounts) {
        this.nationalAccounts = nationalAccounts;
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

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setNumberOfLocations(String numberOfLocations) {
        this.numberOfLocations = numberOfLocations;
    }

    public void setShareViaEmailIds(String shareViaEmailIds) {
        this.shareViaEmailIds = shareViaEmailIds;
    }

    public void setDateOfVisit(String dateOfVisit) {
        this.dateOfVisit = dateOfVisit;
    }

    public void setTimeOfVisit(String timeOfVisit) {
        this.timeOfVisit = timeOfVisit;
    }

    public void setNumberOfGuests(String numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }
}
