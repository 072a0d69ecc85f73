/*
 * The Serializable result of creating an order: restaurant and order ids, a pricing summary, the
 * ordered items, coupon info and an address-warning flag. Serialization also needs PricingSummary,
 * MenuItemModel and CouponInfo to be serializable.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class CreateOrderModel implements Serializable {
    private String restaurantId;
    private String orderId;
    private PricingSummary pricingSummary;
    /**
     * Stored by reference, so callers who change the list after setItems also change this model.
     */
    private List<MenuItemModel> items;

    private CouponInfo couponInfo;
    /**
     * Defaults to false; it is set only through setInvalidAddressWarning.
     */
    private boolean invalidAddressWarning;

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public boolean isInvalidAddressWarning() {
        return invalidAddressWarning;
    }

    public void setInvalidAddressWarning(boolean invalidAddressWarning) {
        this.invalidAddressWarning = invalidAddressWarning;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PricingSummary getPricingSummary() {
        return pricingSummary;
    }

    public void setPricingSummary(PricingSummary pricingSummary) {
        this.pricingSummary = pricingSummary;
    }

    public List<MenuItemModel> getItems() {
        return items;
    }

    public void setItems(List<MenuItemModel> items) {
        this.items = items;
    }
}
