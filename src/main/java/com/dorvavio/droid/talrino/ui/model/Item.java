/*
 * Extends the base item with line-item values: a sub-category reference, a quantity, a
 * customization note, a float price, a list of complex options, selected ids, a product id, and
 * gift from, to, message and amount strings. All members here are plain getters and setters with
 * no checks.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class Item extends BaseItem implements Serializable {
    private String subCategoryRefId;
    /**
     * Quantity is stored as a string, so nothing here checks that it is numeric or positive.
     */
    private String quantity, customizeNote;
    /**
     * A primitive float that defaults to 0. As a binary float it cannot hold most decimal prices
     * exactly; for example, 0.1f is stored as about 0.100000001.
     */
    private float price;
    /**
     * Kept by reference, and null until setComplexOptions is called.
     */
    private List<ComplexOptions> complexOptions;
    /**
     * Each of these starts as null. The class never splits or joins these strings, so any format
     * inside them is set by the code that fills them.
     */
    private String selectedIds, productId, giftFromNames, giftToNames, giftMessages, giftAmount;

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCustomizeNote() {
        return customizeNote;
    }

    public void setCustomizeNote(String customizeNote) {
        this.customizeNote = customizeNote;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public List<ComplexOptions> getComplexOptions() {
        return complexOptions;
    }

    public void setComplexOptions(List<ComplexOptions> complexOptions) {
        this.complexOptions = complexOptions;
    }

    public String getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(String selectedIds) {
        this.selectedIds = selectedIds;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGiftFromNames() {
        return giftFromNames;
    }

    public void setGiftFromNames(String giftFromNames) {
        this.giftFromNames = giftFromNames;
    }

    public String getGiftToNames() {
        return giftToNames;
    }

    public void setGiftToNames(String giftToNames) {
        this.giftToNames = giftToNames;
    }

    public String getGiftMessages() {
        return giftMessages;
    }

    public void setGiftMessages(String giftMessages) {
        this.giftMessages = giftMessages;
    }

    public String getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(String giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getSubCategoryRefId() {
        return subCategoryRefId;
    }

    public void setSubCategoryRefId(String subCategoryRefId) {
        this.subCategoryRefId = subCategoryRefId;
    }
}
