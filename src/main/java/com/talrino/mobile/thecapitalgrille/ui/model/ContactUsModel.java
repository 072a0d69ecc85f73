/*
 * Write-only form body. Each field is set one by one from the contact form and then serialized, so
 * any field the caller skips stays null.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Contact us form body sent to the notification service.
 */
public class ContactUsModel implements Serializable {
    private String questiontype;
    private String mobileAppVersion;
    private String comments;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String state;
    /**
     * The restaurant id is kept as a string, unlike the int ids used in the locker models.
     */
    private String restaurantId;

    public void setQuestiontype(String questiontype) {
        this.questiontype = questiontype;
    }

    public void setMobileAppVersion(String mobileAppVersion) {
        this.mobileAppVersion = mobileAppVersion;
    }

    public void setComments(String comments) {
        this.comments = comments;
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

    public void setState(String state) {
        this.state = state;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }
}
