/*
 * Groups an account's type string with credit details and PaypalModel details; nothing here ties
 * the type value to which of the two objects is set.
 */
package com.dorvavio.droid.talrino.ui.model;

public class AccountModel {
    private String type;
    private CreditModel credit;
    private PaypalModel paypal;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CreditModel getCredit() {
        return credit;
    }

    public void setCredit(CreditModel credit) {
        this.credit = credit;
    }

    public PaypalModel getPaypal() {
        return paypal;
    }

    public void setPaypal(PaypalModel paypal) {
        this.paypal = paypal;
    }
}
