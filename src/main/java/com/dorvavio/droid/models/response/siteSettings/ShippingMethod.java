/*
 * A gift card shipping option read from the site settings, with an id, display names, a price and
 * detail text. All fields are read-only except detail, which setDetail can replace after loading.
 */
package com.dorvavio.droid.models.response.siteSettings;

import java.io.Serializable;

/**
 * A gift card shipping option from the site settings.
 */
public class ShippingMethod implements Serializable {

    private String shippingMethodId;
    private String name;
    private String shippingMethod;
    private float shippingAmount;
    private String detail;

    public String getShippingMethodId() {
        return shippingMethodId;
    }

    public String getName() {
        return name;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public float getShippingAmount() {
        return shippingAmount;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
