/*
 * Exposes the price, shipping amount, discount and total as read-only floats. The class stores the
 * total as given and computes nothing from the other three.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Totals of a gift card order.
 */
public class PricingSummary implements Serializable {

    private float price;
    private float shippingAmount;
    private float discount;
    private float total;

    public float getPrice() {
        return price;
    }

    public float getShippingAmount() {
        return shippingAmount;
    }

    public float getDiscount() {
        return discount;
    }

    public float getTotal() {
        return total;
    }
}
