/*
 * Adds a subscription status string to what PreferenceModel carries, so each subscription entry is
 * a preference plus its status.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class PrivateDiningSubscriptionsModel extends PreferenceModel {
    private String subscriptionStatus;

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }
}
