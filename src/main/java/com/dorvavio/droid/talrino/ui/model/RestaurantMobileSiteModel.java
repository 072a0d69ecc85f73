/*
 * Identifies a restaurant site by identifier and site id, with a favorite marker, all kept as
 * strings.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class RestaurantMobileSiteModel implements Serializable {
    private String restaurantIdentifier;
    private String siteId;
    private String isFavorite;

    public RestaurantMobileSiteModel() {
    }

    public String getRestaurantIdentifier() {
        return restaurantIdentifier;
    }

    public void setRestaurantIdentifier(String restaurantIdentifier) {
        this.restaurantIdentifier = restaurantIdentifier;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * Returns the stored string as is, not a boolean, so null means it was never set.
     */
    public String isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }
}
