/*
 * Holds one content string, read through a getter and never set within the class.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * One content block of a content page.
 */
public class MainContent implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
