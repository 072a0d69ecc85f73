/*
 * Holds the one payment code sent in the lock-check call, unchanged and with no validation.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Request body of the mobile pay lock-check call.
 */
public class LockCheckRequestModel implements Serializable {
    private String paymentCode;

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }
}
