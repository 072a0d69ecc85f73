/*
 * Wraps the list of gift card orders and returns it as held, or null when it was never set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's gift card orders.
 */
public class Orders implements Serializable {
    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }
}
