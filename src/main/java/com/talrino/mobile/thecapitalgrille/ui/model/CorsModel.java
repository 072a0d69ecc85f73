/*
 * Pairs a CorsAccount with a payment token type string; the account reference is stored and
 * returned as given, and is null until set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class CorsModel {
    private CorsAccount account;
    private String paymentTokenType;

    public CorsAccount getAccount() {
        return account;
    }

    public void setAccount(CorsAccount account) {
        this.account = account;
    }

    public String getPaymentTokenType() {
        return paymentTokenType;
    }

    public void setPaymentTokenType(String paymentTokenType) {
        this.paymentTokenType = paymentTokenType;
    }
}
