/*
 * Holds one preference option as four text values: its name, extra data, and editable and checked
 * states kept as strings rather than booleans. Unlike most models near it, it is not Serializable.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class PrefModel {
    /**
     * The string set is the string returned; nothing here parses it into a flag.
     */
    private String editable;
    private String checked;
    private String preferenceOptionName;
    private String optionalData;

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getPreferenceOptionName() {
        return preferenceOptionName;
    }

    public void setPreferenceOptionName(String preferenceOptionName) {
        this.preferenceOptionName = preferenceOptionName;
    }

    public String getOptionalData() {
        return optionalData;
    }

    public void setOptionalData(String optionalData) {
        this.optionalData = optionalData;
    }
}
