/*
 * Describes one badge: its id, image URL, name and two display flags, all readable and writable.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * A badge shown on a wine.
 */
public class WineBadgesModel implements Serializable {
    private String badgeID;
    private String imageURL;
    private String name;
    /**
     * Both flags are primitives that default to false, so a badge where they were never set
     * reports false from isVisible() and isSortsToTop().
     */
    private boolean visible;
    private boolean sortsToTop;

    public String getBadgeID() {
        return badgeID;
    }

    public void setBadgeID(String badgeID) {
        this.badgeID = badgeID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Named setIsVisible, but it writes the same field that isVisible reads.
     */
    public void setIsVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSortsToTop() {
        return sortsToTop;
    }

    public void setSortsToTop(boolean sortsToTop) {
        this.sortsToTop = sortsToTop;
    }
}
