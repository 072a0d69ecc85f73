/*
 * Wraps one string value behind a getter; nothing in the class sets it.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A phone or address type offered by the site settings.
 */
public class CommonTypeModel implements Serializable {

    private String value;

    public String getValue() {
        return value;
    }
}
