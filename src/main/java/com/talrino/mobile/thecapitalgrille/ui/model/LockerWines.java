/*
 * Extends WineModel with a serializable reserved flag, which is false until setIsReserved is
 * called.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class LockerWines extends WineModel implements Serializable {
    private boolean isReserved;

    public boolean isReserved() {
        return isReserved;
    }

    public void setIsReserved(boolean reserved) {
        isReserved = reserved;
    }
}
