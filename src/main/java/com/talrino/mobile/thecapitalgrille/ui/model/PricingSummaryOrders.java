/*
 * Carries an order's price figures as floats: price, tax, tippable amount, subtotal and a list of
 * discounts. Nothing here computes one figure from another, and each unset float reads as 0.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class PricingSummaryOrders implements Serializable {
    float price ;
    /**
     * Boxed array, so the array and any element may be null; the getter returns the stored array
     * itself.
     */
    Float [] discount;
    float tax;
    float tippableAmount;
    float subTotal;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Float[] getDiscount() {
        return discount;
    }

    public void setDiscount(Float[] discount) {
        this.discount = discount;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public float getTippableAmount() {
        return tippableAmount;
    }

    public void setTippableAmount(float tippableAmount) {
        this.tippableAmount = tippableAmount;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(float subTotal) {
        this.subTotal = subTotal;
    }
}
