/*
 * Holds the catering details attached to an order: the guest count, a chafing-dish flag, the
 * occasion, a delivery address, a delivery contact, instructions and a timestamp. It implements
 * Serializable, so serialization also needs DeliveryAddress and DeliveryContactModel to be
 * serializable. No field is validated or derived from another.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class CateringInfo implements Serializable {

    private boolean isChafingDishesIncluded;
    private DeliveryAddress deliveryAddress;
    private String deliveryInstruction;
    private String ocasion;
    /**
     * Defaults to 0 when it is never set; neither negative nor zero counts are rejected.
     */
    private int numberOfGuest;
    private DeliveryContactModel deliveryContact;
    /**
     * A long with no unit stated in the code; the setter stores whatever value the caller passes.
     */
    private long timestamp;


    public int getNumberOfGuest() {
        return numberOfGuest;
    }

    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(DeliveryAddress deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryInstruction() {
        return deliveryInstruction;
    }

    public void setDeliveryInstruction(String deliveryInstruction) {
        this.deliveryInstruction = deliveryInstruction;
    }

    public String getOcasion() {
        return ocasion;
    }

    public void setOcasion(String ocasion) {
        this.ocasion = ocasion;
    }

    public boolean isChafingDishesIncluded() {
        return isChafingDishesIncluded;
    }

    public void setIsChafingDishesIncluded(boolean isChafingDishesIncluded) {
        this.isChafingDishesIncluded = isChafingDishesIncluded;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public DeliveryContactModel getDeliveryContact() {
        return deliveryContact;
    }

    public void setDeliveryContact(DeliveryContactModel deliveryContact) {
        this.deliveryContact = deliveryContact;
    }
}
