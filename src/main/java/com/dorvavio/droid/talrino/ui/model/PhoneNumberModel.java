/*
 * Holds a phone's type, number, extension and default flag with getters and setters; the
 * lower-case setPhonenumber writes the same field as setPhoneNumber.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A phone as sent with a registration or an order (and as returned by sign-in).
 */
public class PhoneNumberModel implements Serializable {

    private String type;
    private String phoneNumber;
    private String extension;
    /**
     * The default flag is a primitive boolean, so it reads false when never set;
     * PhoneModel.setDataFromSignin copies it through isDefault.
     */
    private boolean isDefault;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Same as setPhoneNumber.
     */
    public void setPhonenumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
