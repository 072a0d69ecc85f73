/*
 * Write-only request body. max and offset are sent exactly as set. Unset ints stay 0,
 * populateWines stays false and visibility stays null.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Request body for the public lockers of a location.
 */
public class GetLockerByLocationModel implements Serializable {
    private int locationID;
    private int max;
    private int offset;
    private boolean populateWines;
    private String visibility;

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPopulateWines(boolean populateWines) {
        this.populateWines = populateWines;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
