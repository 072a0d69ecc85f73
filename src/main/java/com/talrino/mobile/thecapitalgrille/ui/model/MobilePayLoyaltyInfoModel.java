/*
 * Holds a loyalty number, estimated points and current balance for mobile pay, all as strings.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class MobilePayLoyaltyInfoModel implements Serializable {
    private String loyaltyNumber;
    /**
     * Points and balance are stored as text, so callers must parse them themselves before doing
     * any arithmetic.
     */
    private String estimatedLoyaltyPoints;
    private String currentBalance;

    public String getLoyaltyNumber() {
        return loyaltyNumber;
    }

    public void setLoyaltyNumber(String loyaltyNumber) {
        this.loyaltyNumber = loyaltyNumber;
    }

    public String getEstimatedLoyaltyPoints() {
        return estimatedLoyaltyPoints;
    }

    public void setEstimatedLoyaltyPoints(String estimatedLoyaltyPoints) {
        this.estimatedLoyaltyPoints = estimatedLoyaltyPoints;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }
}
