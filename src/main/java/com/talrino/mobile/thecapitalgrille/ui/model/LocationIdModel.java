package com.talrino.mobile.thecapitalgrille.ui.model;

import java.util.List;

/**
 * Holds a list of location ids
 */
public class LocationIdModel {

    /**
     * Stays null until the setter is called, and the setter stores the caller's list without
     * copying it.
     */
    private List<String> listLocationId;

    /**
     * Getter for location id
     *
     * @return listLocationId
     */
    public List<String> getListLocationId() {
        return listLocationId;
    }

    /**
     * Setter for location id
     *
     * @param listLocationId location id
     */
    public void setListLocationId(List<String> listLocationId) {
        this.listLocationId = listLocationId;
    }
}
