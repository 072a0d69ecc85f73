/*
 * Bundles a list of payment details with an email id and an app-request flag, exposed through
 * plain getters and setters; unlike most sibling models it does not implement Serializable.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.util.List;

public class SubmitMobilePayModel {

    private List<PaymentDetails> paymentDetails;
    private String emailId;
    private boolean appRequest;

    public List<PaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }

    public void setPaymentDetails(List<PaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public boolean isAppRequest() {
        return appRequest;
    }

    public void setAppRequest(boolean appRequest) {
        this.appRequest = appRequest;
    }
}
