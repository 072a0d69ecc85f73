/*
 * Pairs a wine with a label. The wine is read-only, while setLabel lets the caller replace the
 * label after the object is filled.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.WineModel;

import java.io.Serializable;

/**
 * A trending wine of the wine journal.
 */
public class TrendingWinesModel implements Serializable {
    private WineModel wine;
    private String label;

    public WineModel getWine() {
        return wine;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
