/*
 * Holds one preference entry as three strings set by the caller. The class has no getters and
 * never reads them back itself.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Base of the preference entries sent with a profile or a private dining request: the
 * preference's type, its name and whether it is checked ("true"/"false").
 */
public class PreferenceModel implements Serializable {

    private String type;
    private String preferenceName;
    private String checked;

    public void setType(String type) {
        this.type = type;
    }

    public void setPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    /**
     * Takes the flag as text, so any string is stored without a check.
     */
    public void setChecked(String checked) {
        this.checked = checked;
    }
}
