/*
 * Wraps a reservation notification: an action, a notification type and the ReservationInfoModel,
 * each set by the caller. The class only stores them and has no getters.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Body of the reservation email notification.
 */
public class ReservationNotificationModel implements Serializable {
    private String action;
    private String notificationType;
    private ReservationInfoModel reservationInfo;

    public void setAction(String action) {
        this.action = action;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setReservationInfo(ReservationInfoModel reservationInfo) {
        this.reservationInfo = reservationInfo;
    }
}
