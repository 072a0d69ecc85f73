/*
 * Wraps one list of pairing-menu entries; it is not Serializable, and its list is stored and
 * handed back by reference, staying null until set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.util.List;

public class WinePairingMenuListModel {
    List<WineListPairingMenuModel> wineListPairingMenuModels;

    public List<WineListPairingMenuModel> getWineListPairingMenuModels() {
        return wineListPairingMenuModels;
    }

    public void setWineListPairingMenuModels(List<WineListPairingMenuModel> wineListPairingMenuModels) {
        this.wineListPairingMenuModels = wineListPairingMenuModels;
    }
}
