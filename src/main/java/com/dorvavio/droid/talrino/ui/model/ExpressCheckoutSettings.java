/*
 * Carries the express-checkout defaults: a car-pick flag, a list of preferred contact methods, a
 * nested settings result, and string values for card, shipping method, address, email and phone.
 * It has no logic of its own. Every value is stored and returned exactly as given, and the class
 * is Serializable so an instance can be written whole.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class ExpressCheckoutSettings implements Serializable {
    /**
     * A primitive field, so it defaults to false and can never be null, unlike every other field
     * in this class.
     */
    private boolean carPick;
    /**
     * The same list reference is stored and returned, so any change a caller makes to the list is
     * also seen through this object.
     */
    private List<String> preferredMethodOfContacts;
    /**
     * A nested result object that this class never reads. It stays null until setExpressSettings
     * is called.
     */
    private ExpressSettingsResults expressSettings;
    private String creditCard, shippingMethod, defaultShippingAddress, defaultEmailAddress, defaultPhoneNumber, defaultPhoneType;

    public boolean isCarPick() {
        return carPick;
    }

    public void setCarPick(boolean carPick) {
        this.carPick = carPick;
    }

    public ExpressSettingsResults getExpressSettings() {
        return expressSettings;
    }

    public void setExpressSettings(ExpressSettingsResults expressSettings) {
        this.expressSettings = expressSettings;
    }

    public String getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(String creditCard) {
        this.creditCard = creditCard;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getDefaultShippingAddress() {
        return defaultShippingAddress;
    }

    public void setDefaultShippingAddress(String defaultShippingAddress) {
        this.defaultShippingAddress = defaultShippingAddress;
    }

    public String getDefaultEmailAddress() {
        return defaultEmailAddress;
    }

    public void setDefaultEmailAddress(String defaultEmailAddress) {
        this.defaultEmailAddress = defaultEmailAddress;
    }

    public String getDefaultPhoneNumber() {
        return defaultPhoneNumber;
    }

    public void setDefaultPhoneNumber(String defaultPhoneNumber) {
        this.defaultPhoneNumber = defaultPhoneNumber;
    }

    public String getDefaultPhoneType() {
        return defaultPhoneType;
    }

    public void setDefaultPhoneType(String defaultPhoneType) {
        this.defaultPhoneType = defaultPhoneType;
    }

    public List<String> getPreferredMethodOfContacts() {
        return preferredMethodOfContacts;
    }

    public void setPreferredMethodOfContacts(List<String> preferredMethodOfContacts) {
        this.preferredMethodOfContacts = preferredMethodOfContacts;
    }
}
