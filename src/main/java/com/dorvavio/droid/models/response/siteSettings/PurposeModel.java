/*
 * Serializable holder for one purpose entry, with an id, its purpose text and a default purpose
 * text, each set and read as a string with no checks.
 */
package com.dorvavio.droid.models.response.siteSettings;

import java.io.Serializable;

public class PurposeModel implements Serializable {

    private String id;
    private String purpose;
    /**
     * Kept apart from purpose; nothing here fills one from the other.
     */
    private String defaultPurpose;

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDefaultPurpose(String defaultPurpose) {
        this.defaultPurpose = defaultPurpose;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getId() {
        return id;
    }

    public String getDefaultPurpose() {
        return defaultPurpose;
    }

}
