/*
 * Holds one restaurant entry from a search result: location, contact details, opening and
 * wait-list hours, service flags and distance values, each kept in its own field and exposed
 * through a getter and setter. Two getters do more than return the field: the holiday and
 * special-hours messages have angle-bracket tags stripped on every read, while the stored text
 * stays as it was set. The class is Serializable, so an instance can be written out as a whole,
 * which works only when the address and list elements it holds are serializable too.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class SearchResultRestaurant implements Serializable {

    /**
     * The address object and the lists below are held by reference: setters store the given
     * instance and getters return that same instance, so a change made through either side is seen
     * by both.
     */
    private RestaurantAddress address;

    private String averageWaitTime;

    private String name;

    private String phoneNumber;

    private String id;

    /**
     * Boxed Double, unlike the float fields below, so these stay null until set; unboxing one into
     * a double without a null check would throw a NullPointerException.
     */
    private Double latitude;

    private Double longitude;

    private Double distance;

    private String closeTime;

    private String holidayMessage;

    /**
     * Primitive fields read 0 or false when their setter is never called, so an unset value can't
     * be told apart from a real zero or false.
     */
    private float duration;

    private boolean isOpen;

    private String restaurantNumber;

    private boolean webAhead;

    private Double distanceWithCurrentLocation;

    private List<RestaurantWLHours> restaurantWLHours;

    private boolean isAvailableWaitList;

    private boolean isAvailableDelivery;

    private String openWaitListTime;

    private String closeWaitListTime;

    private String timeZoneInUTC;

    private float maxDriveTime;

    private float maxDistance;

    private boolean isComingSoon;

    private String locationNumber;

    private boolean carPickup;

    private boolean orderToGo;

    private List<String> closedDays;

    private List<RestaurantHourInfo> messagesInfo;

    private String specialHourMessage;

    /**
     * Removes each tag with a non-greedy pattern that runs from a '<' to the nearest following
     * '>', so "Closed <b>today</b>" becomes "Closed today". Because '.' does not match line breaks
     * here, a tag split across lines is left in place. A null message comes back as null, and the
     * stored field itself is not changed.
     */
    public String getHolidayMessage() {
        if (holidayMessage != null) {
            return holidayMessage.replaceAll("\\<.*?\\>", "");
        }
        return holidayMessage;
    }

    public void setHolidayMessage(final String holidayMessage) {
        this.holidayMessage = holidayMessage;
    }

    /**
     * Same tag stripping as getHolidayMessage, applied to the special-hours text on each call
     * rather than once when it is stored.
     */
    public String getSpecialHourMessage() {
        if (specialHourMessage != null) {
            return specialHourMessage.replaceAll("\\<.*?\\>", "");
        }
        return specialHourMessage;
    }

    public void setSpecialHourMessage(final String specialHourMessage) {
        this.specialHourMessage = specialHourMessage;
    }

    public List<RestaurantHourInfo> getMessagesInfo() {
        return messagesInfo;
    }

    public void setMessagesInfo(List<RestaurantHourInfo> messagesInfo) {
        this.messagesInfo = messagesInfo;
    }

    public List<String> getClosedDays() {
        return closedDays;
    }

    public void setClosedDays(List<String> closedDays) {
        this.closedDays = closedDays;
    }

    public boolean isCarPickup() {
        return carPickup;
    }

    public void setCarPickup(boolean carPickup) {
        this.carPickup = carPickup;
    }

    public boolean isOrderToGo() {
        return orderToGo;
    }

    public void setOrderToGo(boolean orderToGo) {
        this.orderToGo = orderToGo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isComingSoon() {
        return isComingSoon;
    }

    public void setIsComingSoon(boolean isComingSoon) {
        this.isComingSoon = isComingSoon;
    }

    public String getLocationNumber() {
        return locationNumber;
    }

    public void setLocationNumber(String locationNumber) {
        this.locationNumber = locationNumber;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getMaxDriveTime() {
        return maxDriveTime;
    }

    public void setMaxDriveTime(float maxDriveTime) {
        this.maxDriveTime = maxDriveTime;
    }

    /**
     * setOpen and setIsOpen both write the same isOpen field, so either one changes what isOpen()
     * returns.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getTimeZoneInUTC() {
        return timeZoneInUTC;
    }

    public void setTimeZoneInUTC(String timeMap) {
        this.timeZoneInUTC = timeMap;
    }

    public String getOpenWaitListTime() {
        return openWaitListTime;
    }

    public void setOpenWaitListTime(String openWaitListTime) {
        this.openWaitListTime = openWaitListTime;
    }

    public String getCloseWaitListTime() {
        return closeWaitListTime;
    }

    public void setCloseWaitListTime(String closeWaitListTime) {
        this.closeWaitListTime = closeWaitListTime;
    }

    public boolean isAvailableDelivery() {
        return isAvailableDelivery;
    }

    public void setAvailableDelivery(boolean availableDelivery) {
        isAvailableDelivery = availableDelivery;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean open) {
        isOpen = open;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public void setRestaurantNumber(String restaurantNumber) {
        this.restaurantNumber = restaurantNumber;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getAverageWaitTime() {
        return averageWaitTime;
    }

    public void setAverageWaitTime(String averageWaitTime) {
        this.averageWaitTime = averageWaitTime;
    }

    public RestaurantAddress getAddress() {
        return address;
    }

    public void setAddress(RestaurantAddress address) {
        this.address = address;
    }

    public boolean isWebAhead() {
        return webAhead;
    }

    public void setWebAhead(boolean webAhead) {
        this.webAhead = webAhead;
    }

    public Double getDistanceWithCurrentLocation() {
        return distanceWithCurrentLocation;
    }

    public void setDistanceWithCurrentLocation(Double distanceWithCurrentLocation) {
        this.distanceWithCurrentLocation = distanceWithCurrentLocation;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * object's hours.
     */
    public List<RestaurantWLHours> getRestaurantWLHours() {
        return restaurantWLHours;
    }

    public void setRestaurantWLHours(List<RestaurantWLHours> restaurantWLHours) {
        this.restaurantWLHours = restaurantWLHours;
    }

    public boolean isAvailableWaitList() {
        return isAvailableWaitList;
    }

    public void setAvailableWaitList(boolean availableWaitList) {
        isAvailableWaitList = availableWaitList;
    }
}
