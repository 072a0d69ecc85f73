/*
 * Pairs a site id with a RestaurantMobileSiteModel for the preferred restaurant; both are plain
 * fields, and nothing keeps siteId in step with the nested model's own siteId.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class PreferredRestaurantModel implements Serializable {

    private String siteId;
    private RestaurantMobileSiteModel preferredRestaurant;

    public PreferredRestaurantModel() {
    }

    public RestaurantMobileSiteModel getPreferredRestaurant() {
        return preferredRestaurant;
    }

    public void setPreferredRestaurant(RestaurantMobileSiteModel preferredRestaurant) {
        this.preferredRestaurant = preferredRestaurant;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
