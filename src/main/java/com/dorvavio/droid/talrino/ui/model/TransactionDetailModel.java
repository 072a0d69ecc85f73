/*
 * Serializable summary of a transaction's result: status, transaction type, correlation, customer,
 * transaction and order ids, an authorization id, and the PaymentCardModel that was used. Most ids
 * can be set but not read back here.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class TransactionDetailModel implements Serializable {

    private String status;
    private String correlationID;
    private String customerId;
    private String transactionID;
    private String transType;
    private String orderID;
    private String authorizationID;
    private PaymentCardModel paymentCard;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /**
     * No setter writes this field, so it returns null unless the field was filled some other way.
     */
    public String getAuthorizationID() {
        return authorizationID;
    }

    public PaymentCardModel getPaymentCard() {
        return paymentCard;
    }

    public void setPaymentCard(PaymentCardModel paymentCard) {
        this.paymentCard = paymentCard;
    }
}
