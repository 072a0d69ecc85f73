/*
 * Keeps one subscription topic's state, where the subscribed flag, the action code and the
 * subscription code are linked through the setters.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class SubscriptionTopicModel implements Serializable {
    private String action;
    private boolean isSubscribed;
    private String subscriptionCode;
    private String textOptinStatus;
    private String emailOptinStatus;
    private String concept;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    /**
     * Also overwrites action: true gives "P" and false gives "U", so any value set earlier with
     * setAction is replaced.
     */
    public void setIsSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
        if (isSubscribed) {
            setAction("P");
        } else {
            setAction("U");
        }
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    /**
     * A code equal to "U" ignoring case, such as "u", marks the topic unsubscribed with action
     * "U"; every other value, null included, marks it subscribed with action "P". The code is then
     * stored as given. To keep a custom action, call setAction after this setter.
     */
    public void setSubscriptionCode(String subscriptionCode) {
        if ("U".equalsIgnoreCase(subscriptionCode)) {
            setIsSubscribed(false);
        } else {
            setIsSubscribed(true);
        }
        this.subscriptionCode = subscriptionCode;
    }

    public String getTextOptinStatus() {
        return textOptinStatus;
    }

    public void setTextOptinStatus(String textOptinStatus) {
        this.textOptinStatus = textOptinStatus;
    }

    public String getEmailOptinStatus() {
        return emailOptinStatus;
    }

    public void setEmailOptinStatus(String emailOptinStatus) {
        this.emailOptinStatus = emailOptinStatus;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }
}
