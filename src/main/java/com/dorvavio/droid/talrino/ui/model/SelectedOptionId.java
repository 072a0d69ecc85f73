/*
 * Represents a chosen option by id with a nested list of chosen sub-options of the same type, so
 * selections form a tree.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class SelectedOptionId implements Serializable,Cloneable {

    private String id;
    private List<SelectedOptionId> subOptions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<SelectedOptionId> getSubOptions() {
        return subOptions;
    }

    public void setSubOptions(final List<SelectedOptionId> subOptions) {
        this.subOptions = subOptions;
    }

    /**
     * super.clone() makes a shallow copy: the copy shares the same subOptions list, so editing
     * that list through one object changes the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
