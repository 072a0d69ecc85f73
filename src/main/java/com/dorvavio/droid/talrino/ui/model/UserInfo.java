/*
 * Serializable user details: email, name, phone, address, security question, date of birth and
 * social sign-in fields, with NameUserModel, PhoneNumberModel, AddressModel and SecurityModel
 * nested inside. Address, security and date of birth can only be read through this class, while
 * the social email, uid and media type can only be written.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * User info of a sign-in request or reply, and of an order.
 */
public class UserInfo implements Serializable {

    private String email;
    private NameUserModel name;
    private PhoneNumberModel phone;
    private AddressModel address;
    private SecurityModel security;
    /**
     * Date of birth is kept as an unparsed string.
     */
    private String dateofbirth;
    private String socialEmail;
    private String socialUID;
    private String socialMediaType;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public NameUserModel getName() {
        return name;
    }

    public void setName(NameUserModel name) {
        this.name = name;
    }

    public PhoneNumberModel getPhone() {
        return phone;
    }

    public void setPhone(PhoneNumberModel phone) {
        this.phone = phone;
    }

    public AddressModel getAddress() {
        return address;
    }

    /**
     * Returns the nested object itself, not a copy, and null when it was never filled;
     * SecurityModel.setDataFromSignin accepts such a null.
     */
    public SecurityModel getSecurity() {
        return security;
    }

    public String getDateofbirth() {
        return dateofbirth;
    }

    public void setSocialEmail(String socialEmail) {
        this.socialEmail = socialEmail;
    }

    public void setSocialUID(String socialUID) {
        this.socialUID = socialUID;
    }

    public void setSocialMediaType(String socialMediaType) {
        this.socialMediaType = socialMediaType;
    }
}
