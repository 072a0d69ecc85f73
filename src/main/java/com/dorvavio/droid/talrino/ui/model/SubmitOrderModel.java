/*
 * Serializable order submission that pairs an order id and a payment option with a list of
 * PaymentDetails. Only the payment details can be read back.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class SubmitOrderModel implements Serializable {

    private String orderId;
    private String paymentOption;
    private List<PaymentDetails> paymentDetails;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public List<PaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setPaymentDetails(List<PaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }
}
