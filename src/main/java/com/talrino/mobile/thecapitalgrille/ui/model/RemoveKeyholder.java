/*
 * Bundles three int ids for a keyholder removal: the locker, the locker owner and an external
 * account.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class RemoveKeyholder implements Serializable {

    /**
     * Primitive ints, so no id can be null; zero or negative values are stored as given.
     */
    private int lockerID;
    private int lockerOwnerID;
    private int externalAccountID;

    /**
     * This is the only constructor, so all three ids must be given up front; the setters can
     * change each one afterwards.
     */
    public RemoveKeyholder(int lockerID, int lockerOwnerID, int externalAccountID) {
        this.lockerID = lockerID;
        this.lockerOwnerID = lockerOwnerID;
        this.externalAccountID = externalAccountID;
    }

    public int getExternalAccountID() {
        return externalAccountID;
    }

    public void setExternalAccountID(int externalAccountID) {
        this.externalAccountID = externalAccountID;
    }

    public int getLockerID() {
        return lockerID;
    }

    public void setLockerID(int lockerID) {
        this.lockerID = lockerID;
    }

    public int getLockerOwnerID() {
        return lockerOwnerID;
    }

    public void setLockerOwnerID(int lockerOwnerID) {
        this.lockerOwnerID = lockerOwnerID;
    }
}
