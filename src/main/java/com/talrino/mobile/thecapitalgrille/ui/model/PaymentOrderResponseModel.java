/*
 * Wraps a single PaymentOrderModel in the orders field; getOrders returns null until setOrders is
 * called.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class PaymentOrderResponseModel implements Serializable {

    PaymentOrderModel orders;

    public PaymentOrderModel getOrders() {
        return orders;
    }

    public void setOrders(PaymentOrderModel orders) {
        this.orders = orders;
    }

}
