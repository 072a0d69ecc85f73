/*
 * Holds the values for one gift-card payment submission: which card, its number and type, the
 * charge, tip and authorization amounts, a correlation id and the customer's local date. All eight
 * fields are strings with plain getters and setters. Amounts and dates therefore stay as text, and
 * no conversion or check happens here.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class GiftCardSubmitModel implements Serializable {
    /**
     * Every field starts as null. The amount, tip, auth, correlation-id and local-date fields have
     * the same names and String types as those in the credit-card submit model.
     */
    private String giftCard, giftCardNumber, giftCardType, amount, tipAmount, authAmount, correlationId, customerLocalDate;

    public String getGiftCard() {
        return giftCard;
    }

    public void setGiftCard(String giftCard) {
        this.giftCard = giftCard;
    }

    public String getGiftCardNumber() {
        return giftCardNumber;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public String getGiftCardType() {
        return giftCardType;
    }

    public void setGiftCardType(String giftCardType) {
        this.giftCardType = giftCardType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getAuthAmount() {
        return authAmount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCustomerLocalDate() {
        return customerLocalDate;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }
}
