/*
 * Holds the payment token from a tokenization response; with no setter, it is null until filled
 * from outside the class.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Tokenization response.
 */
public class CorsResponseModel implements Serializable {
    private String paymentToken;

    public String getPaymentToken() {
        return paymentToken;
    }
}
