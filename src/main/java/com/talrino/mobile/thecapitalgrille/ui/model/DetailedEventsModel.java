/*
 * Carries an event request's restaurant ID, requested dining date and time, and technology needs,
 * all as strings; unlike EventInfo the class does not implement Serializable.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class DetailedEventsModel {
    private String restaurantId;
    /**
     * The date is kept as unparsed text, as is the time below, so format rules lie with the code
     * that fills them.
     */
    private String strDateWishToDine;
    private String timeWishToDine;
    private String technologyNeeds;

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getStrDateWishToDine() {
        return strDateWishToDine;
    }

    public void setStrDateWishToDine(String strDateWishToDine) {
        this.strDateWishToDine = strDateWishToDine;
    }

    public String getTimeWishToDine() {
        return timeWishToDine;
    }

    public void setTimeWishToDine(String timeWishToDine) {
        this.timeWishToDine = timeWishToDine;
    }

    public String getTechnologyNeeds() {
        return technologyNeeds;
    }

    public void setTechnologyNeeds(String technologyNeeds) {
        this.technologyNeeds = technologyNeeds;
    }
}
