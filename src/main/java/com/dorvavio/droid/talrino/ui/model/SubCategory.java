/*
 * Serializable node of a menu tree. Each sub-category carries its own descriptive fields, a list
 * of MenuItem dishes and a list of child SubCategory objects, so the whole tree is walked by
 * recursing through getMenucategories.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A menu sub-category: its dishes, or nested sub-categories.
 */
public class SubCategory implements Serializable {

    private String id;
    private String name;
    private String categoryName;
    private String longDescription;
    private String legalDisclaimer;
    private String imageURL;
    private List<Boolean> hidePrice;
    private List<MenuItem> menu;
    private List<SubCategory> menucategories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * categoryName is the only field with a setter, so it can be assigned after the object has
     * been filled.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getLegalDisclaimer() {
        return legalDisclaimer;
    }

    public String getImageURL() {
        return imageURL;
    }

    public List<Boolean> getHidePrice() {
        return hidePrice;
    }

    public List<MenuItem> getMenu() {
        return menu;
    }

    /**
     * Null until filled, which is the case at a leaf node; check it before recursing into the
     * children.
     */
    public List<SubCategory> getMenucategories() {
        return menucategories;
    }
}
