/*
 * Read-only holder: all four fields have getters but no setters here, so a plainly constructed
 * instance returns null from every getter.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Street, city and state shared by the address models.
 */
public class BaseAddress implements Serializable {

    private String lineOne;
    private String lineTwo;
    private String city;
    private String state;

    public String getLineOne() {
        return lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
