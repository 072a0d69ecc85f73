/*
 * Groups a list of Item entries with a shipping method name and an AddressUserRegister; all three
 * are stored by reference with no checks.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One gift card order line group: its items, shipping method and address.
 */
public class GiftCard implements Serializable {

    private List<Item> items;
    /**
     * The shipping method is held as a name string, and an empty or null name is stored as given.
     */
    private String shippingMethodName;
    private AddressUserRegister address;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getShippingMethodName() {
        return shippingMethodName;
    }

    public AddressUserRegister getAddress() {
        return address;
    }

    public void setShippingMethodName(String shippingMethodName) {
        this.shippingMethodName = shippingMethodName;
    }

    public void setAddress(AddressUserRegister address) {
        this.address = address;
    }
}
