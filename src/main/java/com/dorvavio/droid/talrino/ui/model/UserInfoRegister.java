/*
 * Serializable registration body built through setters: email, password, NameUserModel,
 * AddressUserRegister, PhoneNumberModel, date of birth, zipcode, preferred restaurant id, channel
 * and signup source. Only cardsList can be read, and it has no setter, so it stays null unless
 * filled some other way.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * User info of a registration.
 */
public class UserInfoRegister implements Serializable {

    private String email;
    private String password;
    private NameUserModel name;
    private AddressUserRegister address;
    private PhoneNumberModel phone;
    private String dateofbirth;
    private String zipcode;
    private String preferredRestaurantId;
    private String channel;
    private String signupSource;
    private List<CreditCardSubmitModel> cardsList;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(NameUserModel name) {
        this.name = name;
    }

    public void setAddress(AddressUserRegister address) {
        this.address = address;
    }

    public void setPhone(PhoneNumberModel phone) {
        this.phone = phone;
    }

    public void setDateofbirth(String dateofbirth) {
        this.dateofbirth = dateofbirth;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setPreferredRestaurantId(String preferredRestaurantId) {
        this.preferredRestaurantId = preferredRestaurantId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSignupSource(String signupSource) {
        this.signupSource = signupSource;
    }

    /**
     * Returns the stored list itself, which may be null, so callers should check it before
     * iterating and must expect any change they make to alter this object.
     */
    public List<CreditCardSubmitModel> getCardsList() {
        return cardsList;
    }
}
