/*
 * Holds one list of Category entries. The setter stores the caller's list by reference, and the
 * getter returns that same list.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The menu's category list.
 */
public class Categories implements Serializable {

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
