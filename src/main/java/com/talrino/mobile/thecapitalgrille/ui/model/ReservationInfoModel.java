/*
 * Builds the reservation part of a notification: event info, the reserved slot, and the guest's
 * email and names. Each part is set by the caller and stored as given. Nested objects are held by
 * reference, so changing a ReservationAvailableSlotModel after setAvailabilitySlot also changes
 * what this object holds.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Reservation details in a reservation notification.
 */
public class ReservationInfoModel implements Serializable {
    private EventInfo eventInfo;
    private ReservationAvailableSlotModel availabilitySlot;
    private String email;
    private String firstName;
    private String lastName;

    public void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void setAvailabilitySlot(ReservationAvailableSlotModel availabilitySlot) {
        this.availabilitySlot = availabilitySlot;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
