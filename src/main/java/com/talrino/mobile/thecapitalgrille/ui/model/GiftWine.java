/*
 * Read-only wine entry; name, vintage and varietal are strings filled from outside the class, and
 * vintage is not parsed.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * A wine inside a gift notification.
 */
public class GiftWine implements Serializable {
    private String name;
    private String vintage;
    private String varietal;

    public String getName() {
        return name;
    }

    public String getVintage() {
        return vintage;
    }

    public String getVarietal() {
        return varietal;
    }
}
