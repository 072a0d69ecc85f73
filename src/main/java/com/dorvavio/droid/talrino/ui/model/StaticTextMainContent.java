/*
 * Serializable block that adds a read-only name to the fields it inherits from MainContent.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * One named block of a static text page.
 */
public class StaticTextMainContent extends MainContent implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
