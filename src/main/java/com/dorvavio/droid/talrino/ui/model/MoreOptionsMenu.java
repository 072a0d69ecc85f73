/*
 * Exposes a name, a description and a double price through getters only. With no setters here, the
 * price stays 0.0 unless filled from outside the class.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class MoreOptionsMenu implements Serializable {

    private String name;
    private String description;
    private double price;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }
}
