/*
 * Carries one card for a transaction: an action string, card type, a card token, the name on the
 * card, expiry month and year, acceptance fields, a default flag and a billing address. Values are
 * stored exactly as given; nothing here checks formats or ranges.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class TransactionCreditCardModel implements Serializable {

    private String action;
    private String cardType;
    private String cardToken;
    private String nameOnCard;
    private String expirationMonth;
    private String expirationYear;
    /**
     * A String rather than a boolean, so getIsAccepted returns whatever text was set.
     */
    private String isAccepted;
    private String acceptClientType;
    private boolean isDefault;
    private BillingAddress billingAddress;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardType() {
        return cardType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * Whatever string arrives in the parameter cardNumber is stored in the cardToken field and
     * comes back from getCardToken.
     */
    public void setCardToken(String cardNumber) {
        this.cardToken = cardNumber;
    }

    public String getCardToken() {
        return this.cardToken;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    /**
     * Month and year are separate strings, so leading zeros and two- or four-digit years are kept
     * exactly as given.
     */
    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(final BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(final String isAccepted) {
        this.isAccepted = isAccepted;
    }

    public String getAcceptClientType() {
        return acceptClientType;
    }

    public void setAcceptClientType(String acceptClientType) {
        this.acceptClientType = acceptClientType;
    }
}
