/*
 * Describes a dish by id, name, long description, a price list, a market-price flag and wine
 * pairing ids, all read-only. It also has category and subcategory strings that callers can set.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A dish of the menu.
 */
public class MenuItem implements Serializable {

    private String id;
    private String name;
    private String longDescription;
    /**
     * Price is a list of floats rather than one value, so a dish may carry several prices; the
     * list is null when not filled.
     */
    private List<Float> price;
    private boolean displayMarketPrice;
    private List<String> winePairingIds;
    /**
     * Category and subcategory are plain strings with setters, so a caller can tag an item after
     * it is built.
     */
    private String category;
    private String subCategory;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public List<Float> getPrice() {
        return price;
    }

    public boolean isDisplayMarketPrice() {
        return displayMarketPrice;
    }

    public List<String> getWinePairingIds() {
        return winePairingIds;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }
}
