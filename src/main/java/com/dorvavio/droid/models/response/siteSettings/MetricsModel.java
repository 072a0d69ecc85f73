/*
 * Serializable holder for one metric's settings: a name and a display name, each paired with a
 * default variant, plus a metric code, all strings with plain getters and setters.
 */
package com.dorvavio.droid.models.response.siteSettings;

import java.io.Serializable;

public class MetricsModel implements Serializable {

    private String metricName;
    private String displayName;
    /**
     * A separate field from displayName; no method here picks between them, so callers choose
     * which to show.
     */
    private String displayNameDefault;
    /**
     * No format is checked; any string, or null, is stored as given.
     */
    private String metricCode;
    private String metricNameDefault;

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNameDefault() {
        return displayNameDefault;
    }

    public void setDisplayNameDefault(String displayNameDefault) {
        this.displayNameDefault = displayNameDefault;
    }

    public String getMetricCode() {
        return metricCode;
    }

    public void setMetricCode(String metricCode) {
        this.metricCode = metricCode;
    }

    public String getMetricNameDefault() {
        return metricNameDefault;
    }

    public void setMetricNameDefault(String metricNameDefault) {
        this.metricNameDefault = metricNameDefault;
    }
}
