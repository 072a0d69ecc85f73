/*
 * Describes one payment applied to a check: its type, the card it used, and the amount and tip as
 * separate floats. All of them are read-only here.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * A payment already applied to a mobile pay check.
 */
public class MobilePayPaymentInfoModel implements Serializable {
    private String type;
    private MobilePayCardInfoModel cardInfo;
    private float amount;
    private float tipAmount;

    public String getType() {
        return type;
    }

    public MobilePayCardInfoModel getCardInfo() {
        return cardInfo;
    }

    public float getAmount() {
        return amount;
    }

    public float getTipAmount() {
        return tipAmount;
    }
}
