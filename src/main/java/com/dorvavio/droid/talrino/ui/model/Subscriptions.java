/*
 * Collects a list of subscriptions with overall email and text status codes, plus a source tag
 * that starts as "og_mapp_signup" until setSource replaces it.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class Subscriptions implements Serializable {

    private List<Subscription> subscriptions;
    private String emailSubscriptionStatus;
    private String textSubscriptionStatus;
    private String source = "og_mapp_signup";

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public String getEmailSubscriptionStatus() {
        return emailSubscriptionStatus;
    }

    /**
     * Takes a boolean but stores a code: true becomes "P" and false becomes "U". The matching
     * getter returns null until this is called.
     */
    public void setEmailSubscriptionStatus(boolean isSubscribed) {
        if (isSubscribed) {
            emailSubscriptionStatus = "P";
        } else {
            emailSubscriptionStatus = "U";
        }
    }

    public String getTextSubscriptionStatus() {
        return textSubscriptionStatus;
    }

    /**
     * Same boolean-to-code mapping as setEmailSubscriptionStatus, for the text channel.
     */
    public void setTextSubscriptionStatus(boolean isSubscribed) {
        if (isSubscribed) {
            textSubscriptionStatus = "P";
        } else {
            textSubscriptionStatus = "U";
        }
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
