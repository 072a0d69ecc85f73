/*
 * Carries a design's id, display name and image string, all read-only here. It also has a selected
 * flag that setSelected changes and that starts as false.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * One gift card design.
 */
public class GreetingGiftCards implements Serializable {

    private String id;
    private String displayName;
    private String image;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
