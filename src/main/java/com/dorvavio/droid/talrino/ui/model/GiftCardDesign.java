/*
 * Describes a design category: its ids, type and display name, an image string, a list of fixed
 * amounts, a minimum and maximum amount, and the child designs. Only the display name and the
 * selected flag can be changed through setters.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gift card design category with its designs and allowed amounts.
 */
public class GiftCardDesign implements Serializable {

    private String giftCardId;
    private String categoryId;
    private String catalogRefId;
    private String type;
    private String displayName;
    private String giftCardImg;
    /**
     * Declared as an ArrayList of Float rather than a List, so the getter exposes the concrete
     * type. The amounts are floats, so a value such as 0.1 is not held exactly.
     */
    private ArrayList<Float> giftCardValues;
    /**
     * The minimum and maximum amounts are whole ints kept apart from the float list above, and
     * both read 0 when never set.
     */
    private int minAmount;
    private int maxAmount;
    private List<GreetingGiftCards> children;
    /**
     * Defaults to false and is toggled through setSelected; each GreetingGiftCards child carries
     * its own separate selected flag.
     */
    private boolean selected;

    public String getGiftCardId() {
        return giftCardId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getGiftCardImg() {
        return giftCardImg;
    }

    public ArrayList<Float> getGiftCardValues() {
        return giftCardValues;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public List<GreetingGiftCards> getChildren() {
        return children;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
