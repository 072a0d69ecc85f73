/*
 * Builds the request that updates a saved card: session and customer data, card holder, expiry,
 * payment token, security code, billing address and two flags. Each field is a string with only a
 * setter, so the caller fills it field by field. The class never reads, checks or formats
 * anything.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Request body that updates a saved credit card.
 */
public class UpdateCard implements Serializable {
    private String sessionToken;
    private String customerID;
    private String agentID;
    private String nameOnCard;
    /**
     * Month and year are separate strings, and a value such as "07" keeps its leading zero because
     * nothing converts it to a number.
     */
    private String expMonth;
    private String expYear;
    private String paymentToken;
    private String securityCode;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String country;
    private String state;
    private String zip;
    private String creditCardType;
    /**
     * Both flags are text rather than booleans, so the caller decides the exact string sent, such
     * as "true". Fields never set stay null.
     */
    private String saveToProfile;
    private String makeDefault;

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public void setSaveToProfile(String saveToProfile) {
        this.saveToProfile = saveToProfile;
    }

    public void setMakeDefault(String makeDefault) {
        this.makeDefault = makeDefault;
    }
}
