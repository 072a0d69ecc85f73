/*
 * Gathers everything about one reservation: confirmation data, the restaurant with its address and
 * coordinates, the reserved day and time, party size, instructions and guest contact data. Almost
 * every field has a getter and a setter, so callers copy values in one by one. Instances compare
 * by dateTime, so the standard sort methods put a list of them in time order.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.io.Serializable;
import java.util.Date;

/**
 * One reservation as shown in the reservation lists and dialogs.
 */
public class ReservationAdapterListModel implements Serializable, Comparable<ReservationAdapterListModel> {
    /**
     * A confirmation number and a confirmation code are both kept. They are separate fields, and
     * neither is derived from the other.
     */
    private String confirmationNumber;
    private String confirmationCode;
    /**
     * The restaurant is known by id, by number and, optionally, by a full RestaurantDetail.
     * Nothing here keeps these in agreement.
     */
    private String restaurantId;
    private String restaurantNumber;
    private String restaurantName;
    private String phoneNumberRestaurant;
    private String addrLineOne;
    private String addrLineTwo;
    private String city;
    private String state;
    private String zipCode;
    /**
     * Latitude and longitude are boxed Doubles, so null means not set. Unboxing a null into a
     * double throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private RestaurantDetail restaurantDetail;
    /**
     * The day and time are kept in three forms: dayReservation/timeReservation,
     * reserveDate/reserveTime, and dateTime. The class never derives one from another, so a caller
     * that changes one must set the others itself.
     */
    private String dayReservation;
    private String timeReservation;
    private String reserveDate;
    private String reserveTime;
    /**
     * Only this field drives compareTo, so it must be set before the object is sorted.
     */
    private Date dateTime;
    private String setReservationStatus;
    /**
     * Party size is text, so a count like "4" is stored as given and never parsed here.
     */
    private String numberOfGuests;
    private String specialInstructions;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNo;

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public void setRestaurantNumber(String restaurantNumber) {
        this.restaurantNumber = restaurantNumber;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getPhoneNumberRestaurant() {
        return phoneNumberRestaurant;
    }

    public void setPhoneNumberRestaurant(String phoneNumberRestaurant) {
        this.phoneNumberRestaurant = phoneNumberRestaurant;
    }

    public String getAddrLineOne() {
        return addrLineOne;
    }

    public void setAddrLineOne(String addrLineOne) {
        this.addrLineOne = addrLineOne;
    }

    public String getAddrLineTwo() {
        return addrLineTwo;
    }

    public void setAddrLineTwo(String addrLineTwo) {
        this.addrLineTwo = addrLineTwo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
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

    public RestaurantDetail getRestaurantDetail() {
        return restaurantDetail;
    }

    /**
     * Stores the given reference, so later changes to that RestaurantDetail show through
     * getRestaurantDetail.
     */
    public void setRestaurantDetail(RestaurantDetail restaurantDetail) {
        this.restaurantDetail = restaurantDetail;
    }

    public String getDayReservation() {
        return dayReservation;
    }

    public void setDayReservation(String dayReservation) {
        this.dayReservation = dayReservation;
    }

    public String getTimeReservation() {
        return timeReservation;
    }

    public void setTimeReservation(String timeReservation) {
        this.timeReservation = timeReservation;
    }

    public String getReserveDate() {
        return reserveDate;
    }

    public void setReserveDate(String reserveDate) {
        this.reserveDate = reserveDate;
    }

    public String getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setSetReservationStatus(String setReservationStatus) {
        this.setReservationStatus = setReservationStatus;
    }

    public String getNumberOfGuests() {
        return numberOfGuests;
    }

    public void setNumberOfGuests(String numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    /**
     * Orders reservations by their date and time, earliest first.
     */
    @Override
    public int compareTo(ReservationAdapterListModel other) {
        // Delegates to Date.compareTo, which returns a negative number when this reservation is
        // earlier. Both dateTime values must be non-null, or the call throws NullPointerException.
        // Two reservations at the same instant return 0, and because Collections.sort is stable it
        // keeps such a pair in its earlier order.
        return dateTime.compareTo(other.dateTime);
    }
}
