/*
 * Extends UserInfoFavoriteMenu with a restaurant number and a corporation number, both strings
 * stored and returned unchanged, and declares itself Serializable.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class UserInfoFavoriteRestaurant extends UserInfoFavoriteMenu implements Serializable {

    private String restaurantNum;
    private String corporationNumber;

    public String getRestaurantNum() {
        return restaurantNum;
    }

    public void setRestaurantNum(String restaurantNum) {
        this.restaurantNum = restaurantNum;
    }

    public String getCorporationNumber() {
        return corporationNumber;
    }

    public void setCorporationNumber(String corporationNumber) {
        this.corporationNumber = corporationNumber;
    }
}
