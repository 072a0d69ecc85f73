/*
 * Adds an owner id to the fields inherited from BaseItemChangesModel and makes the result
 * serializable.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class GiftItemChanges extends BaseItemChangesModel implements Serializable {
    private int ownerID;

    public int getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(int ownerID) {
        this.ownerID = ownerID;
    }
}
