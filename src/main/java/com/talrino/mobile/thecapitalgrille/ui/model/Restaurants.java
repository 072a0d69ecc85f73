/*
 * Holds a list of restaurants. setRestaurants keeps the list it is given rather than a copy, and
 * getRestaurants returns it as held, or null when it was never set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.Restaurant;

import java.io.Serializable;
import java.util.List;

/**
 * A list of restaurants.
 */
public class Restaurants implements Serializable {
    private List<Restaurant> restaurants;

    public List<Restaurant> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(List<Restaurant> restaurants) {
        this.restaurants = restaurants;
    }
}
