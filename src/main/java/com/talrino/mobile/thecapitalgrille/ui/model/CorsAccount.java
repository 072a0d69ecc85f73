/*
 * Pairs a Card with its BillingAddress for the tokenization request. Both setters store the given
 * references without copying, so later changes to those objects show up here.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.BillingAddress;

import java.io.Serializable;

/**
 * Account part of the tokenization request: the card and its billing address.
 */
public class CorsAccount implements Serializable {
    private Card card;
    private BillingAddress billingAddress;

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }
}
