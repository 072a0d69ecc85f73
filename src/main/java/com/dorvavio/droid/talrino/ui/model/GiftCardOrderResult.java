/*
 * Holds one ordered gift card: its identity and image, price and quantity, catalog references,
 * shipping address, method, tracking number and status. Id, image, price, references and status
 * are read-only here, while name, quantity, address, method and tracking number can be replaced.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * One gift card of a looked-up order.
 */
public class GiftCardOrderResult implements Serializable {

    private String id;
    private String name;
    private String imageURL;
    /**
     * Price and quantity are kept apart, and the class computes no total from them; both read 0
     * when not set.
     */
    private float price;
    private int quantity;
    private String catalogRefId;
    private String subCategoryRefId;
    /**
     * Address, method and tracking number repeat the fields of ItemsGiftCards, which holds a list
     * of these results; the setters let a caller copy those group values onto each card.
     */
    private AddressModel address;
    private String method;
    private String trackingNumber;
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public float getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public String getSubCategoryRefId() {
        return subCategoryRefId;
    }

    public AddressModel getAddress() {
        return address;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getStatus() {
        return status;
    }
}
