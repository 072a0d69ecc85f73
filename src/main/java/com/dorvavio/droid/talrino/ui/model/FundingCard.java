/*
 * Stores a saved card's fields, most of them written through setters. Only the alias, name on
 * card, expiry month and year, and the payment token can be read back; card type, number and muid
 * are write-only here.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A saved card as listed by the payment page.
 */
public class FundingCard implements Serializable {

    private String cardType;
    private String cardAlias;
    private String cardNumber;
    private String nameOnCard;
    /**
     * Expiry month and year are separate strings, so formatting such as a leading zero is whatever
     * the caller passes in.
     */
    private String expMonth;
    private String expYear;
    private String muid;
    /**
     * The nested PaymentCardToken is held by reference, so changing the object returned by
     * getPaymentCardToken also changes this card's token.
     */
    private PaymentCardToken paymentCardToken;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public PaymentCardToken getPaymentCardToken() {
        return paymentCardToken;
    }

    public void setPaymentCardToken(PaymentCardToken paymentCardToken) {
        this.paymentCardToken = paymentCardToken;
    }
}
