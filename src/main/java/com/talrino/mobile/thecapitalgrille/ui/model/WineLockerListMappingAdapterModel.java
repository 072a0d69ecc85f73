/*
 * Holds one row of wine details, name, varietal, vintage, price, tag and purchased value, all as
 * strings, together with the LockerWines behind that row. It only stores these values, and nothing
 * formats, parses or checks them.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineLockerListMappingAdapterModel implements Serializable {
    private String wineName;
    private String wineVarietal;
    private String wineVintage;
    /**
     * Price and vintage are text, so sorting them compares strings, where "9" comes after "10",
     * and any arithmetic must parse them first.
     */
    private String winePrice;
    private String wineTag;
    private String winePurchased;
    /**
     * Stored by reference, so changes made through the returned list reach this row.
     */
    private List<LockerWines> lockerWines;


    public String getWineName() {
        return wineName;
    }

    public void setWineName(String wineName) {
        this.wineName = wineName;
    }

    public String getWineVarietal() {
        return wineVarietal;
    }

    public void setWineVarietal(String wineVarietal) {
        this.wineVarietal = wineVarietal;
    }

    public String getWineVintage() {
        return wineVintage;
    }

    public void setWineVintage(String wineVintage) {
        this.wineVintage = wineVintage;
    }

    public String getWinePrice() {
        return winePrice;
    }

    public void setWinePrice(String winePrice) {
        this.winePrice = winePrice;
    }

    public String getWineTag() {
        return wineTag;
    }

    public void setWineTag(String wineTag) {
        this.wineTag = wineTag;
    }

    public String getWinePurchased() {
        return winePurchased;
    }

    public void setWinePurchased(String winePurchased) {
        this.winePurchased = winePurchased;
    }


    public List<LockerWines> getLockerWines() {
        return lockerWines;
    }

    public void setLockerWines(List<LockerWines> lockerWines) {
        this.lockerWines = lockerWines;
    }
}
