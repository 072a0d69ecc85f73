/*
 * Describes one interest preference: its name and type, whether it is checked, and the list of
 * option models under it. Fields are only stored and returned. The checked flag defaults to false,
 * and the option list is null until it is set.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class InterestPreferenceModel implements Serializable {
    private String preferenceName, preferenceType;
    private boolean checked;
    /**
     * Held by reference, so edits made to the list after setPreferenceOption are visible through
     * getPreferenceOption.
     */
    private List<PreferenceModel> preferenceOption;

    public String getPreferenceType() {
        return preferenceType;
    }

    public void setPreferenceType(String preferenceType) {
        this.preferenceType = preferenceType;
    }

    public List<PreferenceModel> getPreferenceOption() {
        return preferenceOption;
    }

    public void setPreferenceOption(List<PreferenceModel> preferenceOption) {
        this.preferenceOption = preferenceOption;
    }

    public String getPreferenceName() {
        return preferenceName;
    }

    public void setPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
