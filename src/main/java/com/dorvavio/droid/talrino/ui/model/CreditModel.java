/*
 * Groups the card and billing-address strings of a card record. Every field has a setter, but only
 * the card type can be read back through a getter.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * The card part of a Payeezy token reply.
 */
public class CreditModel implements Serializable {

    /**
     * Card type is the only field with a getter, so it is the one value callers can read out of an
     * instance.
     */
    private String cardType;
    private String nameOnCard;
    /**
     * Card number, CVV and expiry are kept as plain strings with no format check, so any length or
     * padding the caller passes is stored exactly as given.
     */
    private String cardNumber;
    private String cvv;
    private String expiryDate;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private String country;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
