/*
 * Holds a payment's type, the system it came from and its card, all three read-only here.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * A payment recorded on a mobile pay order.
 */
public class PaymentInfo implements Serializable {
    private String type;
    private String sourceSystem;
    private Card cardInfo;

    public String getType() {
        return type;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public Card getCardInfo() {
        return cardInfo;
    }
}
