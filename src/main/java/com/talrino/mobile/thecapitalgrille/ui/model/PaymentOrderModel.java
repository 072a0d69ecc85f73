/*
 * Holds one payment order: its list of payments, a transaction id, a pricing summary, any payment
 * errors and whether payment happens at the restaurant. Its getters and setters only store and
 * return the references given, and PaymentOrderResponseModel holds one of these in its orders
 * field.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.PaymentErrorsInfo;

import java.io.Serializable;
import java.util.List;

public class PaymentOrderModel implements Serializable {
    /**
     * Package-private like every field here except paymentErrorsInfo, so code in this package can
     * read or write them without the accessors.
     */
    List<PaymentInfo> paymentInfo;
    String transactionId;
    PricingSummaryOrders pricingSummary;
    private List<PaymentErrorsInfo> paymentErrorsInfo;
    /**
     * Boxed Boolean, so it stays null until set, and unboxing it while null throws
     * NullPointerException.
     */
    Boolean payInRestaurant;

    public Boolean getPayInRestaurant() {
        return payInRestaurant;
    }

    public void setPayInRestaurant(Boolean payInRestaurant) {
        this.payInRestaurant = payInRestaurant;
    }
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public PricingSummaryOrders getPricingSummary() {
        return pricingSummary;
    }

    public void setPricingSummary(PricingSummaryOrders pricingSummary) {
        this.pricingSummary = pricingSummary;
    }

    public List<PaymentInfo> getPaymentInfo() {
        return paymentInfo;
    }
    public void setPaymentInfo(List<PaymentInfo> paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public List<PaymentErrorsInfo> getPaymentErrorsInfo() {
        return paymentErrorsInfo;
    }

    public void setPaymentErrorsInfo(List<PaymentErrorsInfo> paymentErrorsInfo) {
        this.paymentErrorsInfo = paymentErrorsInfo;
    }
}
