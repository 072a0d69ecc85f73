/*
 * Filled only through setters: no field has a getter, so nothing in the class reads a value back.
 * Every field is null on a new instance until its setter runs.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Address as sent with a registration or an order.
 */
public class AddressUserRegister implements Serializable {

    private String firstName;
    private String lastName;
    private String companyName;
    private String address1;
    private String address2;
    private String city;
    private String state;
    /**
     * postalCode and zipcode are separate fields; setting one leaves the other null.
     */
    private String postalCode;
    private String zipcode;
    private String country;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
