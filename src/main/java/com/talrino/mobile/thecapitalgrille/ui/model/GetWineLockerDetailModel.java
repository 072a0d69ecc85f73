/*
 * Adds the int venueID to the fields inherited from WineLockerListModel; venueID stays 0 when a
 * response omits it.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Locker detail response: the locker summary plus the venue it belongs to.
 */
public class GetWineLockerDetailModel extends WineLockerListModel implements Serializable {
    private int venueID;

    public int getVenueID() {
        return venueID;
    }

    public void setVenueID(int venueID) {
        this.venueID = venueID;
    }
}
