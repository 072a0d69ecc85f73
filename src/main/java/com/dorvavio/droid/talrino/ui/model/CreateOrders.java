/*
 * The Serializable request body for placing an order. It gathers the user info, the restaurant,
 * pickup and delivery scheduling, car details for pickup, the coupon handling, the menu lines, the
 * gift cards applied, silverware, address-validation override and catering info. Every field is
 * independent plain state: the class does not check that pickup and delivery values exclude each
 * other, or that orderType agrees with what is filled in. Serialization also needs UserInfo,
 * OrderMenuItem, GiftCard and CateringInfo to be serializable.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class CreateOrders implements Serializable {
    private UserInfo userInfo;
    private String restaurantId;
    private String pickupTime;
    private String carColor;
    /**
     * Dates and times are kept as Strings, so their format is whatever the caller supplies.
     */
    private String pickupDate;
    private String pickUpName;
    private String deliveryTime;
    private String deliveryDate;
    /**
     * This flag is a String, not a boolean, so its accepted values depend on the caller.
     */
    private String carSideEnabled;
    private String carType;
    private String couponCode;
    private String deliveryInstruction;

    public boolean isRemoveCouponFromOrder() {
        return isRemoveCouponFromOrder;
    }

    public void setRemoveCouponFromOrder(boolean removeCouponFromOrder) {
        isRemoveCouponFromOrder = removeCouponFromOrder;
    }

    /**
     * The field is declared after its accessors, which Java allows; the explicit false equals the
     * default a boolean field gets anyway.
     */
    private boolean isRemoveCouponFromOrder = false;
    private List<OrderMenuItem> menus;
    private List<GiftCard> giftCards;
    private String instructions;
    private String orderType;
    private boolean includeSilverware;
    /**
     * Defaults to 0 and is stored separately from includeSilverware; nothing ties the quantity to
     * that flag.
     */
    private int silverwareQty;
    /**
     * When it is never set, this stays false.
     */
    private boolean ignoreAddressValidation;
    private CateringInfo cateringInfo;
    private String orderName;

    public boolean isIgnoreAddressValidation() {
        return ignoreAddressValidation;
    }

    public void setIgnoreAddressValidation(boolean ignoreAddressValidation) {
        this.ignoreAddressValidation = ignoreAddressValidation;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getSilverwareQty() {
        return silverwareQty;
    }

    public void setSilverwareQty(int silverwareQty) {
        this.silverwareQty = silverwareQty;
    }

    public boolean isIncludeSilverware() {
        return includeSilverware;
    }

    public void setIncludeSilverware(boolean includeSilverware) {
        this.includeSilverware = includeSilverware;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getPickUpName() {
        return pickUpName;
    }

    public void setPickUpName(String pickUpName) {
        this.pickUpName = pickUpName;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public List<OrderMenuItem> getMenus() {
        return menus;
    }

    public void setMenus(List<OrderMenuItem> menus) {
        this.menus = menus;
    }

    public List<GiftCard> getGiftCards() {
        return giftCards;
    }

    public void setGiftCards(List<GiftCard> giftCards) {
        this.giftCards = giftCards;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getCarSideEnabled() {
        return carSideEnabled;
    }

    public void setCarSideEnabled(String carSideEnabled) {
        this.carSideEnabled = carSideEnabled;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public CateringInfo getCateringInfo() {
        return cateringInfo;
    }

    public void setCateringInfo(CateringInfo cateringInfo) {
        this.cateringInfo = cateringInfo;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    /**
     * Returns the same field as isIncludeSilverware; the two getters differ only in name.
     */
    public boolean getIncludeSilverware() {
        return includeSilverware;
    }

    public String getDeliveryInstruction() {
        return deliveryInstruction;
    }

    public void setDeliveryInstruction(String deliveryInstruction) {
        this.deliveryInstruction = deliveryInstruction;
    }
}
