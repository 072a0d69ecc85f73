/*
 * Gathers what is submitted for private-dining notifications: a notification type, a concept code,
 * a preference count, a list of subscriptions and a NotificationInfoModel. It is a plain holder
 * that callers fill through its setters, and each part stays null until set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.util.List;

public class PrivateDiningSubmitModel {
    private String notificationType;
    private String conceptCode;
    /**
     * Stored as a String and not tied to subscriptions.size(); it holds whatever the caller sets,
     * so the two can disagree unless the caller keeps them in step.
     */
    private String numOfPreferences;
    private List<PrivateDiningSubscriptionsModel> subscriptions;
    private NotificationInfoModel notificationInfo;

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getConceptCode() {
        return conceptCode;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public String getNumOfPreferences() {
        return numOfPreferences;
    }

    public void setNumOfPreferences(String numOfPreferences) {
        this.numOfPreferences = numOfPreferences;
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
