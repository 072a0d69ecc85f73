/*
 * Pairs a feature code with its description text; both have getters only, so neither is assigned
 * inside the class.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A restaurant feature code with its description.
 */
public class IndicatorCodeModel implements Serializable {

    private String indicatorCode;
    private String description;

    public String getIndicatorCode() {
        return indicatorCode;
    }

    public String getDescription() {
        return description;
    }
}
