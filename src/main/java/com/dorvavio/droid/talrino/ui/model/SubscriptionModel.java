/*
 * Records a customer's email and text opt-in state for one concept code: a status string for each
 * channel, the time of its last change and where each sign-up came from. Every value is stored and
 * returned unchanged, with no mapping between fields.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class SubscriptionModel implements Serializable {

    private String conceptCode;
    private String textOptinStatus;
    private String emailOptinStatus;
    /**
     * Primitive longs, so a change time that was never set reads 0. The status strings in this
     * class are kept exactly as given, unlike Subscriptions, which builds its status strings from
     * booleans.
     */
    private long lastEmailOptInChange;
    private long lastTextOptInChange;
    private String textSignupSource;
    private String emailSignupSource;

    public String getConceptCode() {
        return conceptCode;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public long getLastTextOptInChange() {
        return lastTextOptInChange;
    }

    public void setLastTextOptInChange(long lastTextOptInChange) {
        this.lastTextOptInChange = lastTextOptInChange;
    }

    public String getTextSignupSource() {
        return textSignupSource;
    }

    public void setTextSignupSource(String textSignupSource) {
        this.textSignupSource = textSignupSource;
    }

    public String getTextOptinStatus() {
        return textOptinStatus;
    }

    public void setTextOptinStatus(String textOptinStatus) {
        this.textOptinStatus = textOptinStatus;
    }

    public long getLastEmailOptInChange() {
        return lastEmailOptInChange;
    }

    public void setLastEmailOptInChange(long lastEmailOptInChange) {
        this.lastEmailOptInChange = lastEmailOptInChange;
    }

    public String getEmailOptinStatus() {
        return emailOptinStatus;
    }

    public void setEmailOptinStatus(String emailOptinStatus) {
        this.emailOptinStatus = emailOptinStatus;
    }

    public String getEmailSignupSource() {
        return emailSignupSource;
    }

    public void setEmailSignupSource(String emailSignupSource) {
        this.emailSignupSource = emailSignupSource;
    }
}
