/*
 * Serializable holder of one search keyword, which can only be read back through its getter.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class RestaurantSearchHistory implements Serializable {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
