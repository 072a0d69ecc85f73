/*
 * Wraps one CreateOrderModel under the name orders, with a plain getter and setter. It stays null
 * until set.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class OrdersModel implements Serializable {
    private CreateOrderModel orders;

    public CreateOrderModel getOrders() {
        return orders;
    }

    public void setOrders(CreateOrderModel orders) {
        this.orders = orders;
    }
}
