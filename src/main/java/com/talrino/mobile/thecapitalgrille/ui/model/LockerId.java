package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps the locker id list and is serializable. The ids are strings, while GiftHistoryItem holds
 * locker ids as ints.
 */
public class LockerId implements Serializable {

    private List<String> listLockerId;

    /**
     * Getter for locker id
     * @return listLockerId
     */
    public List<String> getListLockerId() {
        return listLockerId;
    }

    /**
     * Setter for locker id
     * @param listLockerId locker id list
     */
    public void setListLockerId(List<String> listLockerId) {
        this.listLockerId = listLockerId;
    }
}
