/*
 * Holds one express-checkout profile: contact preferences, a person name, phone type and number,
 * email, shipping address and method, and car type, colour and a car-pick flag. Every member is a
 * direct getter or setter over its own field with no validation, so any value, including null or
 * an empty list, is stored as given. Next to the checkout settings model, this class names the
 * contact list in the singular and adds the person and car details.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class ExpressSetting implements Serializable {
    /**
     * The list instance is kept and returned as is, with no copy made, so every caller that holds
     * it shares one list.
     */
    private List<String> preferredMethodOfContact;
    private String personName;
    private String defaultPhoneType;
    private String defaultPhoneNumber;
    private String defaultEmailAddress;
    private String defaultShippingAddress;
    private String shippingMethod;

    /**
     * Free text with no link to carPick, so a car type can be stored while carPick is false.
     */
    private String carType;

    private String carColor;
    /**
     * Primitive, so it defaults to false when the object is created.
     */
    private boolean carPick;

    public boolean isCarPick() {
        return carPick;
    }

    public void setCarPick(boolean carPick) {
        this.carPick = carPick;
    }

    public List<String> getPreferredMethodOfContact() {
        return preferredMethodOfContact;
    }

    public void setPreferredMethodOfContact(List<String> preferredMethodOfContact) {
        this.preferredMethodOfContact = preferredMethodOfContact;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getDefaultPhoneType() {
        return defaultPhoneType;
    }

    public void setDefaultPhoneType(String defaultPhoneType) {
        this.defaultPhoneType = defaultPhoneType;
    }

    public String getDefaultPhoneNumber() {
        return defaultPhoneNumber;
    }

    public void setDefaultPhoneNumber(String defaultPhoneNumber) {
        this.defaultPhoneNumber = defaultPhoneNumber;
    }

    public String getDefaultEmailAddress() {
        return defaultEmailAddress;
    }

    public void setDefaultEmailAddress(String defaultEmailAddress) {
        this.defaultEmailAddress = defaultEmailAddress;
    }

    public String getDefaultShippingAddress() {
        return defaultShippingAddress;
    }

    public void setDefaultShippingAddress(String defaultShippingAddress) {
        this.defaultShippingAddress = defaultShippingAddress;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }
}
