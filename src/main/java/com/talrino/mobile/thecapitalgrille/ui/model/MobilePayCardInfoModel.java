/*
 * Holds the type, card number and payment token of one saved mobile pay card; only getters exist,
 * so nothing in this class changes them once they are set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Card of a saved mobile pay payment.
 */
public class MobilePayCardInfoModel implements Serializable {
    private String type;
    private String cardNumber;
    private String paymentToken;

    public String getType() {
        return type;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getPaymentToken() {
        return paymentToken;
    }
}
