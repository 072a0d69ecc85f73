/*
 * Carries payment details as plain strings: payment token, tip, correlation id, customer local
 * date, tax and card type. There is no parsing or validation.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class GiftCardPaymentModel {
    /**
     * The tip is read and written through getCheckTipAmount and setCheckTipAmount, not through
     * accessors named after tipAmount.
     */
    String paymentToken;
    String tipAmount;
    private String correlationId;
    private String customerLocalDate;
    private String tax;
    private String cardType;

    public String getCardType() {
        return cardType;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getCheckTipAmount() {
        return tipAmount;
    }

    public void setCheckTipAmount(String checkTipAmount) {
        this.tipAmount = checkTipAmount;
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

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
