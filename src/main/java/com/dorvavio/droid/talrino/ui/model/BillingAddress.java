/*
 * A serializable billing address with only plain accessors. Street lines can sit in three pairs of
 * fields (address1/address2, addressLine1/addressLine2 and lineOne/lineTwo), and the postal code
 * in zip or postalCode. Each setter writes only its own field, so a reader must use the pair the
 * data was stored in.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Every field starts null; no constructor fills them.
 */
public class BillingAddress implements Serializable {

    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String addressLine1;
    private String addressLine2;
    /**
     * lineOne and lineTwo can be set but have no getter here.
     */
    private String lineOne;
    private String lineTwo;
    private String city;
    private String state;
    /**
     * zip and postalCode are independent: setZip leaves postalCode null on a new instance.
     */
    private String zip;
    private String postalCode;
    private String country;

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

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setLineOne(String lineOne) {
        this.lineOne = lineOne;
    }

    public void setLineTwo(String lineTwo) {
        this.lineTwo = lineTwo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
