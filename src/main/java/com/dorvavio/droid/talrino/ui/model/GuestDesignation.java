/*
 * Wraps one code string, exposed by a getter with no setter.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class GuestDesignation implements Serializable {

    private String code;

    public String getCode() {
        return code;
    }
}
