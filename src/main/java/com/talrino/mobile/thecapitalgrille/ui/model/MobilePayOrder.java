/*
 * Carries one check for mobile pay: its codes, totals, coupons, loyalty data and earlier payments.
 * Most values have only getters. The caller can set the payment code and the tip, and getAmountDue
 * adds the tip to the amount due.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A check fetched by its payment code for mobile pay.
 */
public class MobilePayOrder implements Serializable {
    private String paymentCode;
    private String checkNumber;
    private String restaurantId;
    private float subTotal;
    private float tax;
    private float checkTotal;
    private float amountDue;
    private float balance;
    /**
     * Kept apart from amountDue so that getAmountDue can add it on every call.
     */
    private float tip;
    /**
     * couponName and couponDiscount are two parallel lists, and this class does not check that
     * their sizes match.
     */
    private List<String> couponName;
    private List<Float> couponDiscount;
    private MobilePayLoyaltyInfoModel loyalty;
    private List<MobilePayPaymentInfoModel> savedPaymentInfo;
    private boolean checkLockedForFraudSuspicion;

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public float getTax() {
        return tax;
    }

    public float getCheckTotal() {
        return checkTotal;
    }

    /**
     * What is left to pay: the check's amount due and the chosen tip.
     */
    public float getAmountDue() {
        // Adds the tip on each call, so the stored amountDue never includes it. With amountDue
        // 50.00 and tip 7.50 this returns 57.50, and after setTip(10) it returns 60.00, not 67.50.
        return amountDue + tip;
    }

    public float getBalance() {
        return balance;
    }

    public float getTip() {
        return tip;
    }

    /**
     * Replaces the tip, and getAmountDue shows the new value at once.
     */
    public void setTip(float tip) {
        this.tip = tip;
    }

    public List<String> getCouponName() {
        return couponName;
    }

    public List<Float> getCouponDiscount() {
        return couponDiscount;
    }

    public MobilePayLoyaltyInfoModel getLoyalty() {
        return loyalty;
    }

    public List<MobilePayPaymentInfoModel> getSavedPaymentInfo() {
        return savedPaymentInfo;
    }

    public boolean isCheckLockedForFraudSuspicion() {
        return checkLockedForFraudSuspicion;
    }
}
