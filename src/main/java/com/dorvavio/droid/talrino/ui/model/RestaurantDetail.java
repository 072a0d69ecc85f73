/*
 * Describes one restaurant as a Serializable bean. It holds identity and address, location and
 * distance, images and documents, regular and special hours, the weekly schedule, ordering
 * options, catering limits and lead times, payment methods per order type, and app payment and
 * loyalty flags. Nearly all members are plain accessors that store and return values unchanged.
 * Only two getters derive their result: getTimeZoneInUTC forces the Phoenix zone for Arizona
 * addresses, and getAdditionalInformation URL-decodes the stored text on each read. Lists are
 * stored and returned by reference, so a caller that changes a returned list changes this object.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class RestaurantDetail implements Serializable {
    /**
     * An IANA zone id that getTimeZoneInUTC returns for any address whose state matches
     * AZ_STATE_CODE, ignoring case.
     */
    public static final String AMERICA_PHOENIX = "America/Phoenix";
    public static final String AZ_STATE_CODE = "AZ";
    private String id;
    /**
     * Primitive flags such as this one default to false, and the int and float fields default to
     * 0, when never set.
     */
    private boolean daylightSavingTime;
    private String restaurantNumber;
    private String name;
    /**
     * Needed by getTimeZoneInUTC, which reads its state on every call.
     */
    private RestaurantAddress address;
    private String phoneNumber;
    /**
     * distance, latitude and longitude are boxed Doubles, so unlike the primitive fields they can
     * be null when unknown.
     */
    private Double distance;
    private Double latitude;
    private Double longitude;
    /**
     * Written by both setFavorites and setIsFavorites, which have the same effect.
     */
    private boolean isFavorites;
    private String averageWaitTime;
    private String closeTime;
    /**
     * messagesInfo, restHourInfo and specialHourInfo all hold RestaurantHourInfo entries but are
     * kept apart. RestaurantHourInfo is Comparable, so each list can be sorted by displayOrder.
     */
    private List<RestaurantHourInfo> messagesInfo;
    /**
     * Returned unchanged only when the address state is not Arizona; see getTimeZoneInUTC.
     */
    private String timeZoneInUTC;
    private String additionalInformation;
    private boolean carPickup;
    private boolean orderToGo;
    private CommonMimeTypeModel smallImage;
    private CommonMimeTypeModel largeImage;
    private boolean isOpen;
    private FloorPlanDocModel floorPlanDoc;
    /**
     * sampleMenuDocs reuses FloorPlanDocModel for menu documents, as a list alongside the single
     * floorPlanDoc.
     */
    private List<FloorPlanDocModel> sampleMenuDocs;
    private List<IndicatorCodeModel> indicatorCode;
    private List<SelDays> selDays;
    private List<RestaurantHourInfo> restHourInfo;
    private List<RestaurantHourInfo> specialHourInfo;
    /**
     * closedDays has a setter, but openDays has none in this class, so here openDays can only be
     * read.
     */
    private List<String> closedDays;
    private List<String> openDays;
    private List<WorkHour> workHours;
    private List<WeeklyHours> weeklyHours;
    /**
     * highTime and lowTime are strings returned as stored; they are not parsed or compared with
     * the hours lists here.
     */
    private String highTime;
    private String lowTime;
    private boolean webahead;

    /**
     * Feature switches for in-app payment and loyalty. Their setters drop the is prefix:
     * setAppPayEnabled and setLoyaltyEnabled.
     */
    private boolean isAppPayEnabled;
    private boolean isLoyaltyEnabled;

    /**
     * restBaseLeadTime, cateringTimeInterval and cateringBaseLeadTime are plain ints with no unit
     * enforced here, so callers must agree on the unit.
     */
    private int restBaseLeadTime;
    private int cateringTimeInterval;
    private int cateringBaseLeadTime;
    /**
     * Catering order thresholds as floats. The class does not compare them, so a minimum above the
     * maximum is stored as given.
     */
    private float minCateringThresholdAmt;
    private float maxCateringThresholdAmt;
    /**
     * Starts true, unlike the other boolean fields, so a new instance reports catering items as
     * required until setCatItemRequired(false) is called.
     */
    private boolean isCatItemRequired = true;
    /**
     * The payment method is kept as a free string for each order type: to-go pickup, catering
     * pickup and catering delivery.
     */
    private String togoPickupPaymentMethod;
    private String cateringPickupPaymentMethod;
    private String cateringDeliveryPaymentMethod;
    private String locationNumber;
    /**
     * Read and written through getmPayMaxThreshold and setmPayMaxThreshold, and defaults to 0.
     */
    private int mPayMaxThreshold;
    /**
     * A plain flag; this class applies no logic to it or to mPayMaxThreshold.
     */
    private boolean fraudProtectMpayEnforceRestaurantEnabled;

    public void setFavorites(boolean favorites) {
        isFavorites = favorites;
    }

    public boolean isAppPayEnabled() {
        return isAppPayEnabled;
    }

    public void setAppPayEnabled(boolean appPayEnabled) {
        isAppPayEnabled = appPayEnabled;
    }

    public boolean isLoyaltyEnabled() {
        return isLoyaltyEnabled;
    }

    public void setLoyaltyEnabled(boolean loyaltyEnabled) {
        isLoyaltyEnabled = loyaltyEnabled;
    }

    public List<RestaurantHourInfo> getMessagesInfo() {
        return messagesInfo;
    }

    /**
     * Stores the given list itself under messagesInfo, whatever the parameter is called.
     */
    public void setMessagesInfo(List<RestaurantHourInfo> restaurantHourInfo) {
        this.messagesInfo = restaurantHourInfo;
    }

    public boolean isCatItemRequired() {
        return isCatItemRequired;
    }

    public void setCatItemRequired(boolean catItemRequired) {
        isCatItemRequired = catItemRequired;
    }

    public List<RestaurantHourInfo> getRestHourInfo() {
        return restHourInfo;
    }

    public void setRestHourInfo(List<RestaurantHourInfo> message) {
        this.restHourInfo = message;
    }


    public List<RestaurantHourInfo> getSpecialHourInfo() {
        return specialHourInfo;
    }

    public void setSpecialHourInfo(List<RestaurantHourInfo> message) {
        this.specialHourInfo = message;
    }


    public List<String> getClosedDays() {
        return closedDays;
    }

    public List<String> getOpenDays() {
        return openDays;
    }

    public void setClosedDays(List<String> closedDays) {
        this.closedDays = closedDays;
    }

    public int getCateringTimeInterval() {
        return cateringTimeInterval;
    }

    public void setCateringTimeInterval(int cateringTimeInterval) {
        this.cateringTimeInterval = cateringTimeInterval;
    }

    public int getCateringBaseLeadTime() {
        return cateringBaseLeadTime;
    }

    public void setCateringBaseLeadTime(int cateringBaseLeadTime) {
        this.cateringBaseLeadTime = cateringBaseLeadTime;
    }

    public float getMinCateringThresholdAmt() {
        return minCateringThresholdAmt;
    }

    public void setMinCateringThresholdAmt(float minCateringThresholdAmt) {
        this.minCateringThresholdAmt = minCateringThresholdAmt;
    }

    public float getMaxCateringThresholdAmt() {
        return maxCateringThresholdAmt;
    }

    public void setMaxCateringThresholdAmt(float maxCateringThresholdAmt) {
        this.maxCateringThresholdAmt = maxCateringThresholdAmt;
    }

    public String getLocationNumber() {
        return locationNumber;
    }

    public void setLocationNumber(String locationNumber) {
        this.locationNumber = locationNumber;
    }

    public List<WeeklyHours> getWeeklyHours() {
        return weeklyHours;
    }

    public void setWeeklyHours(List<WeeklyHours> weeklyHours) {
        this.weeklyHours = weeklyHours;
    }

    public List<IndicatorCodeModel> getIndicatorCode() {
        return indicatorCode;
    }

    public void setIndicatorCode(List<IndicatorCodeModel> indicatorCode) {
        this.indicatorCode = indicatorCode;
    }

    public int getRestBaseLeadTime() {
        return restBaseLeadTime;
    }

    public void setRestBaseLeadTime(int restBaseLeadTime) {
        this.restBaseLeadTime = restBaseLeadTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDaylightSavingTime() {
        return daylightSavingTime;
    }

    public void setDaylightSavingTime(boolean daylightSavingTime) {
        this.daylightSavingTime = daylightSavingTime;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public void setRestaurantNumber(String restaurantNumber) {
        this.restaurantNumber = restaurantNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RestaurantAddress getAddress() {
        return address;
    }

    public void setAddress(RestaurantAddress address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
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

    public boolean isFavorites() {
        return isFavorites;
    }

    /**
     * Same effect as setFavorites.
     */
    public void setIsFavorites(boolean favorites) {
        isFavorites = favorites;
    }

    public String getAverageWaitTime() {
        return averageWaitTime;
    }

    public void setAverageWaitTime(String averageWaitTime) {
        this.averageWaitTime = averageWaitTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getTimeZoneInUTC() {
        // Precondition: address and its state must be non-null, because both are dereferenced
        // before the stored zone is looked at; a null in either throws NullPointerException.
        if (address.getState().equalsIgnoreCase(AZ_STATE_CODE)) {
            // For example, a state of "az" or "AZ" returns "America/Phoenix" even when
            // timeZoneInUTC holds another value. Any other state returns the stored field, which
            // may be null.
            return AMERICA_PHOENIX;
        }
        return timeZoneInUTC;
    }

    public void setTimeZoneInUTC(String timeZoneInUTC) {
        this.timeZoneInUTC = timeZoneInUTC;
    }

    public String getAdditionalInformation() {
        // Decodes on every call with the platform default charset and leaves the stored field
        // encoded, so "Open%20late+today" comes back as "Open late today". A null field throws
        // NullPointerException, and a malformed escape such as "%G1" throws
        // IllegalArgumentException.
        return URLDecoder.decode(additionalInformation);
    }

    public void setAdditionalInformation(String additionalInformation) {
        // Stores the encoded form as given; decoding happens only in getAdditionalInformation.
        this.additionalInformation = additionalInformation;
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

    public List<WorkHour> getWorkHours() {
        return workHours;
    }

    public void setWorkHours(List<WorkHour> workHours) {
        this.workHours = workHours;
    }

    public String getHighTime() {
        return highTime;
    }

    public void setHighTime(String highTime) {
        this.highTime = highTime;
    }

    public String getLowTime() {
        return lowTime;
    }

    public void setLowTime(String lowTime) {
        this.lowTime = lowTime;
    }

    public boolean isWebahead() {
        return webahead;
    }

    public void setWebahead(boolean webahead) {
        this.webahead = webahead;
    }

    public CommonMimeTypeModel getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(CommonMimeTypeModel smallImage) {
        this.smallImage = smallImage;
    }

    public CommonMimeTypeModel getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(CommonMimeTypeModel largeImage) {
        this.largeImage = largeImage;
    }

    /**
     * isOpen is a stored flag, not computed from the hours lists or closeTime.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public FloorPlanDocModel getFloorPlanDoc() {
        return floorPlanDoc;
    }

    public void setFloorPlanDoc(FloorPlanDocModel floorPlanDoc) {
        this.floorPlanDoc = floorPlanDoc;
    }

    public List<FloorPlanDocModel> getSampleMenuDocs() {
        return sampleMenuDocs;
    }

    public void setSampleMenuDocs(List<FloorPlanDocModel> sampleMenuDocs) {
        this.sampleMenuDocs = sampleMenuDocs;
    }

    public List<SelDays> getSelDays() {
        return selDays;
    }

    public void setSelDays(List<SelDays> selDays) {
        this.selDays = selDays;
    }

    public void setTogoPickupPaymentMethod(String togoPickupPaymentMethod) {
        this.togoPickupPaymentMethod = togoPickupPaymentMethod;
    }

    public void setCateringPickupPaymentMethod(String cateringPickupPaymentMethod) {
        this.cateringPickupPaymentMethod = cateringPickupPaymentMethod;
    }

    public void setCateringDeliveryPaymentMethod(String cateringDeliveryPaymentMethod) {
        this.cateringDeliveryPaymentMethod = cateringDeliveryPaymentMethod;
    }

    public String getTogoPickupPaymentMethod() {
        return togoPickupPaymentMethod;
    }

    public String getCateringPickupPaymentMethod() {
        return cateringPickupPaymentMethod;
    }

    public String getCateringDeliveryPaymentMethod() {
        return cateringDeliveryPaymentMethod;
    }

    public int getmPayMaxThreshold() {
        return mPayMaxThreshold;
    }

    public void setmPayMaxThreshold(int mPayMaxThreshold) {
        this.mPayMaxThreshold = mPayMaxThreshold;
    }

    public boolean isFraudProtectMpayEnforceRestaurantEnabled() {
        return fraudProtectMpayEnforceRestaurantEnabled;
    }

    public void setFraudProtectMpayEnforceRestaurantEnabled(boolean fraudProtectMpayEnforceRestaurantEnabled) {
        this.fraudProtectMpayEnforceRestaurantEnabled = fraudProtectMpayEnforceRestaurantEnabled;
    }

}
