/*
 * Holds one receipt's order number, date, time and total payment, all as read-only strings. The
 * total is text, so summing receipts requires parsing it first.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * One mobile pay receipt.
 */
public class ReceiptHistoryModel implements Serializable {
    private String orderNumber;
    private String orderDate;
    private String orderTime;
    private String totalPayment;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getTotalPayment() {
        return totalPayment;
    }
}
