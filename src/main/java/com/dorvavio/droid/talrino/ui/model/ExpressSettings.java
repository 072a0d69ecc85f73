/*
 * Plain pair of strings with getters and setters and no checks, so an empty or null value is
 * passed on exactly as given.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the express-settings update: the default shipping address (by nickname) and shipping
 * method id, named as in ExpressCheckoutSettings.
 */
public class ExpressSettings implements Serializable {
    private String defaultShippingAddress;
    /**
     * Kept as a String id rather than a numeric type, so no range check applies to it here.
     */
    private String shippingMethod;

    public String getDefaultShippingAddress() {
        return defaultShippingAddress;
    }

    public void setDefaultShippingAddress(String defaultShippingAddress) {
        this.defaultShippingAddress = defaultShippingAddress;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }
}
