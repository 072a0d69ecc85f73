/*
 * Holds an option's name, a checked flag, an editable flag and optional data; only the checked
 * flag can be changed here, through setChecked.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * One option of a preference group.
 */
public class PreferenceModel implements Serializable {

    private String preferenceOptionName;
    /**
     * Both flags are primitive booleans and read false when never set.
     */
    private boolean checked;
    private boolean editable;
    private String optionalData;

    public String getPreferenceOptionName() {
        return preferenceOptionName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getOptionalData() {
        return optionalData;
    }
}
