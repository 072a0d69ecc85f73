/*
 * Holds a payment token string and its type, each with a getter and setter; FundingCard keeps one
 * of these by reference as its token.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class PaymentCardToken implements Serializable {

    private String paymentToken;
    private String tokenType;

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
