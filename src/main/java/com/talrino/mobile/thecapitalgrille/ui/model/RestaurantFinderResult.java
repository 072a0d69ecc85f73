/*
 * Wraps the list of SearchResultRestaurant entries from a restaurant search; the getter returns
 * the stored list itself, or null if none was set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.SearchResultRestaurant;

import java.util.List;

public class RestaurantFinderResult {

    private List<SearchResultRestaurant> restaurants;

    public List<SearchResultRestaurant> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(List<SearchResultRestaurant> restaurants) {
        this.restaurants = restaurants;
    }
}
