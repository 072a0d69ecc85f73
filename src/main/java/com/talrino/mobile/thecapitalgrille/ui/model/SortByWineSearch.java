/*
 * Holds a sort choice for a search: a flag for whether sorting applies, the sort query and a
 * category.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class SortByWineSearch implements Serializable {
    /**
     * The field isSortBy is read by isSortBy() and written by setSortBy(boolean), so the setter
     * name drops the is prefix.
     */
    private boolean isSortBy;
    private String sortByQuery;
    private String category;

    public boolean isSortBy() {
        return isSortBy;
    }

    public void setSortBy(boolean sortBy) {
        isSortBy = sortBy;
    }

    public String getSortByQuery() {
        return sortByQuery;
    }

    public void setSortByQuery(String sortByQuery) {
        this.sortByQuery = sortByQuery;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
