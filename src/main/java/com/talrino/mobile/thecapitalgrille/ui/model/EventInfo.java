/*
 * Serializable wrapper around one free-text special-requests string, which stays null until
 * setSpecialRequestsText is called.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class EventInfo implements Serializable{
    private String specialRequestsText;

    public String getSpecialRequestsText() {
        return specialRequestsText;
    }

    public void setSpecialRequestsText(String specialRequestsText) {
        this.specialRequestsText = specialRequestsText;
    }
}
