/*
 * Adds an id and a zip code to BaseAddress; the zip is stored as given but read back cut to five
 * characters.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class RestaurantAddress extends BaseAddress implements Serializable {


    private String zipCode;
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZipCode() {
        // For example "12345-6789" comes back as "12345", while null or shorter values pass
        // through unchanged.
        if (zipCode != null && zipCode.length() > 5) {
            return zipCode.substring(0, 5);
        }
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }


}
