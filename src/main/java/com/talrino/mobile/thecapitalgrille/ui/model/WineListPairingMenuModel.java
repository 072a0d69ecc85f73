/*
 * Pairs a list of wine pairing menu entries with a subcategory id string.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.util.List;

/**
 * Unlike the other models here it does not implement Serializable, and its fields are
 * package-private, so same-package code can set them without the setters.
 */
public class WineListPairingMenuModel{

    List<WinePairingMenuModel> winePairingMenuModelList;

    public List<WinePairingMenuModel> getWinePairingMenuModelList() {
        return winePairingMenuModelList;
    }

    public void setWinePairingMenuModelList(List<WinePairingMenuModel> winePairingMenuModelList) {
        this.winePairingMenuModelList = winePairingMenuModelList;
    }


    String subCategoryId;

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String SubCategoryId) {
        this.subCategoryId = SubCategoryId;
    }
}
