/*
 * Pairs a category id string with its list of SubCategory entries through plain accessors that do
 * no checks.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A menu category with its sub-categories.
 */
public class CategoryDetails implements Serializable {

    private String categoryId;
    /**
     * The list is stored by reference, so changes a caller makes to it after setSubCategories show
     * through getSubCategories.
     */
    private List<SubCategory> subCategories;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<SubCategory> subCategories) {
        this.subCategories = subCategories;
    }
}
