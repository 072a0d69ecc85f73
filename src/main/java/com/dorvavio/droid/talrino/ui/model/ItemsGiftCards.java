/*
 * Groups an order's gift cards under a shared address, method and tracking number, all read-only
 * here. Each GiftCardOrderResult in giftcards also has its own copies of these three fields.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The gift cards of an order sent to one address by one method.
 */
public class ItemsGiftCards implements Serializable {

    private AddressModel address;
    private String method;
    private String trackingNumber;
    private List<GiftCardOrderResult> giftcards;

    public AddressModel getAddress() {
        return address;
    }

    public String getMethod() {
        return method;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public List<GiftCardOrderResult> getGiftcards() {
        return giftcards;
    }
}
