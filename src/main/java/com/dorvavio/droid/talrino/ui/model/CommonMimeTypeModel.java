/*
 * Carries two read-only strings, url and data; no method here assigns them, so they stay null
 * unless filled from outside the class.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A content element: a linked file or image (url), or inline rich text (data).
 */
public class CommonMimeTypeModel implements Serializable {

    private String url;
    private String data;

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }
}
