/*
 * A serializable address bean with private fields, plain accessors and no logic: each setter
 * stores its argument and each getter returns it. Several values have two fields under different
 * names, such as addressLine1 and address1, zipcode and postalCode, and the NameModel name beside
 * firstName and lastName. The pairs are never synced, so a reader must use the field the data was
 * put in.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Java serialization of an instance also writes the nested NameModel, which must then be
 * serializable too, or writing throws NotSerializableException.
 */
public class AddressModel implements Serializable {

    private String addressId;
    private String type;
    private String nickname;
    /**
     * Kept apart from firstName and lastName; setting one side does not change the other.
     */
    private NameModel name;
    private String firstName;
    private String lastName;
    private String companyName;
    private String addressLine1;
    private String addressLine2;
    /**
     * address1, address2, postalCode and countryCode have getters but no setters here, so on a
     * newly constructed instance they return null.
     */
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipcode;
    /**
     * Separate from zipcode: setZipcode leaves postalCode unchanged.
     */
    private String postalCode;
    private String country;
    private String countryCode;
    /**
     * Both flags are false on a new instance until setIsDefault or setIsCacheAddress runs.
     */
    private boolean isDefault;
    private boolean isCacheAddress;
    private String action;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public NameModel getName() {
        return name;
    }

    public void setName(NameModel name) {
        this.name = name;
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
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

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isCacheAddress() {
        return isCacheAddress;
    }

    public void setIsCacheAddress(boolean isCacheAddress) {
        this.isCacheAddress = isCacheAddress;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
