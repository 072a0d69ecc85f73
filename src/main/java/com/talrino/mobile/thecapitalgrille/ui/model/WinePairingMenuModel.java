/*
 * Pairs a menu id with the wines listed for it; neither field is checked, and the wine list is
 * kept and returned as the same reference.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.util.List;

public class WinePairingMenuModel {
    String menuId;
    List<WinesModel> wineList;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public List<WinesModel> getWineList() {
        return wineList;
    }

    public void setWineList(List<WinesModel> wineList) {
        this.wineList = wineList;
    }
}
