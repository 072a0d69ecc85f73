/*
 * Keeps the state of a refine screen in one Serializable object: an attribute query and sort
 * order, four boolean filters, the selected category index, category, subcategory and restaurant
 * names, and a flag for whether it came from a search. It also carries price and result key lists,
 * an isUpdateResult flag and updateResultData, a map from string keys to string lists. Nothing
 * here links the flag to the map, so callers set each one on its own.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class RefineModel implements Serializable {
    /**
     * Starts as an empty string rather than null, so callers can append to it or compare it
     * without a null check unless someone sets null.
     */
    private String attributeQuery = "";
    private String sortBy;
    private boolean isByTheGlass;
    private boolean isBadges;
    private boolean isMagnum;
    private boolean isHalfBottles;
    /**
     * Primitive int, so an unset model reports index 0; nothing here checks it against any count
     * of categories.
     */
    private int currentCategoryIndex;
    private String categoryName;
    private String subCategoryName;
    private String restaurantName;
    /**
     * Both flags start false and are set through setFromSearch and setIsUpdateResult, whose names
     * follow different patterns.
     */
    private boolean isFromSearch = false;
    private boolean isUpdateResult = false;
    private List<String> refinePriceKey;
    private List<String> resultKeyData;
    /**
     * Declared as HashMap rather than Map, so the setter accepts only a HashMap or a subclass of
     * it; the lists inside are stored as given.
     */
    private HashMap<String, List<String>> updateResultData;

    public List<String> getRefinePriceKey() {
        return refinePriceKey;
    }

    public void setRefinePriceKey(List<String> refinePriceKey) {
        this.refinePriceKey = refinePriceKey;
    }

    public List<String> getResultKeyData() {
        return resultKeyData;
    }

    public void setResultKeyData(List<String> resultKeyData) {
        this.resultKeyData = resultKeyData;
    }

    public boolean isUpdateResult() {
        return isUpdateResult;
    }

    public void setIsUpdateResult(boolean _isUpdateResult) {
        isUpdateResult = _isUpdateResult;
    }

    public HashMap<String, List<String>> getUpdateResultData() {
        return updateResultData;
    }

    public void setUpdateResultData(HashMap<String, List<String>> updateResultData) {
        this.updateResultData = updateResultData;
    }

    public boolean isFromSearch() {
        return isFromSearch;
    }

    public void setFromSearch(boolean fromSearch) {
        isFromSearch = fromSearch;
    }

    public String getAttributeQuery() {
        return attributeQuery;
    }

    public void setAttributeQuery(String attributeQuery) {
        this.attributeQuery = attributeQuery;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public boolean isByTheGlass() {
        return isByTheGlass;
    }

    /**
     * The four filter setters use a setIs prefix while their getters start with is, so getter and
     * setter names do not form one bean property.
     */
    public void setIsByTheGlass(boolean byTheGlass) {
        isByTheGlass = byTheGlass;
    }

    public boolean isBadges() {
        return isBadges;
    }

    public void setIsBadges(boolean badges) {
        isBadges = badges;
    }

    public boolean isMagnum() {
        return isMagnum;
    }

    public void setIsMagnum(boolean magnum) {
        isMagnum = magnum;
    }

    public boolean isHalfBottles() {
        return isHalfBottles;
    }

    public void setIsHalfBottles(boolean halfBottles) {
        isHalfBottles = halfBottles;
    }

    public int getCurrentCategoryIndex() {
        return currentCategoryIndex;
    }

    public void setCurrentCategoryIndex(int currentCategoryIndex) {
        this.currentCategoryIndex = currentCategoryIndex;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }
}
