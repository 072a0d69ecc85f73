/*
 * A Serializable wrapper around one list of CategoryDetails, so the list can travel as a single
 * object.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class CategoryDetailsList implements Serializable {
    /**
     * Stays null until setCategoriesDetailsList is called, because the no-argument constructor
     * does not initialise it.
     */
    private List<CategoryDetails> categoriesDetailsList;

    public CategoryDetailsList() {
    }

    public List<CategoryDetails> getCategoriesDetailsList() {
        return categoriesDetailsList;
    }

    public void setCategoriesDetailsList(List<CategoryDetails> categoriesDetailsList) {
        this.categoriesDetailsList = categoriesDetailsList;
    }
}
