/*
 * Groups the parts of a multi-city event submission: notification type, preference and event
 * counts, detailed events, private dining subscriptions and notification info. Each accessor reads
 * or writes only its own field.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.util.List;

public class MultiCityEventSubmitModel {
    private String notificationType;
    /**
     * The two counts are separate strings set by callers; nothing derives them from the sizes of
     * the detailed event or subscription lists or keeps them in step.
     */
    private String numOfPreferences;
    private String numOfDetailedEvents;
    /**
     * Lists are stored and returned without copies, and stay null until their setters are called.
     */
    private List<DetailedEventsModel> detailedEvents;
    private List<PrivateDiningSubscriptionsModel> subscriptions;
    /**
     * Wraps the private dining notification info that NotificationInfoModel holds.
     */
    private NotificationInfoModel notificationInfo;

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNumOfPreferences() {
        return numOfPreferences;
    }

    public void setNumOfPreferences(String numOfPreferences) {
        this.numOfPreferences = numOfPreferences;
    }

    public String getNumOfDetailedEvents() {
        return numOfDetailedEvents;
    }

    public void setNumOfDetailedEvents(String numOfDetailedEvents) {
        this.numOfDetailedEvents = numOfDetailedEvents;
    }

    public List<DetailedEventsModel> getDetailedEvents() {
        return detailedEvents;
    }

    public void setDetailedEvents(List<DetailedEventsModel> detailedEvents) {
        this.detailedEvents = detailedEvents;
    }

    public List<PrivateDiningSubscriptionsModel> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<PrivateDiningSubscriptionsModel> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public NotificationInfoModel getNotificationInfo() {
        return notificationInfo;
    }

    public void setNotificationInfo(NotificationInfoModel notificationInfo) {
        this.notificationInfo = notificationInfo;
    }
}
