/*
 * Holds one gift card order: its ids, type, status, tracking id, date, the cards bought and a
 * pricing summary. The caller can replace some fields through setters, and the rest are read-only.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.PricingSummary;

import java.io.Serializable;
import java.util.List;

/**
 * One gift card order.
 */
public class Order implements Serializable {
    private String orderId;
    private String orderType;
    private String status;
    private String trackingId;
    private String date;
    /**
     * Held beside the text date. Nothing here keeps the two in step, so calling setDate leaves
     * this value as it was.
     */
    private long submittedDateTimeStamp;
    private List<CardDetails> cardDetailsList;
    private PricingSummary paymentSummary;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getSubmittedDateTimeStamp() {
        return submittedDateTimeStamp;
    }

    public List<CardDetails> getCardDetailsList() {
        return cardDetailsList;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getCardDetailsList.
     */
    public void setCardDetailsList(List<CardDetails> cardDetailsList) {
        this.cardDetailsList = cardDetailsList;
    }

    public void setPaymentSummary(PricingSummary paymentSummary) {
        this.paymentSummary = paymentSummary;
    }
}
