/*
 * Plain serializable bean for card data; values are stored exactly as given, with no validation or
 * formatting. Month and year are strings, and the amounts are floats.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Card details sent to the payment services and read back in payment results.
 */
public class Card implements Serializable {
    private String accountType;
    private String cardNumber;
    private String cardType;
    /**
     * type has a getter but no setter, so within this class it is filled only by field access such
     * as reflection-based deserialization.
     */
    private String type;
    private String expMonth;
    private String expYear;
    /**
     * expirationMonth and expirationYear, like type, have no setters; code building a request can
     * only set expMonth and expYear.
     */
    private String expirationMonth;
    private String expirationYear;
    private String nameOnCard;
    private String securityCode;
    /**
     * The approved amounts are read-only floats that stay 0 when a response omits them.
     */
    private float approvedAmount;
    private float approvedTipAmount;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getType() {
        return type;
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

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public float getApprovedAmount() {
        return approvedAmount;
    }

    public float getApprovedTipAmount() {
        return approvedTipAmount;
    }
}
