/*
 * Holds one value that can be set but not read back through this class.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Catalog reference shared by order items.
 */
public class BaseItem implements Serializable {

    private String catalogRefId;

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }
}
