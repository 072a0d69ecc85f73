/*
 * Holds an item's name, quantity and price, and only the quantity can be changed. The price is a
 * String rather than a number, so any arithmetic needs the caller to parse it first.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * An item of a gift card order.
 */
public class MenuItemModel implements Serializable {

    private String name;
    private int quantity;
    private String price;

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }
}
