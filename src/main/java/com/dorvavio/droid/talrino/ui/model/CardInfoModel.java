/*
 * Read-only: type, card number and billing address have getters but no setters here, so a
 * constructed instance returns null for each.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * The card an order was paid with.
 */
public class CardInfoModel implements Serializable {

    private String type;
    private String cardNumber;
    private AddressModel billingAddress;

    public String getType() {
        return type;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public AddressModel getBillingAddress() {
        return billingAddress;
    }
}
