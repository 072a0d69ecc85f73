/*
 * Pairs each setting choice with an integer code; codes repeat across groups, so 1 means English,
 * notifications allowed or location allowed depending on the constant.
 */
package com.talrino.mobile.thecapitalgrille.ui.enums;

/**
 * Permissions controlled from user
 */
public enum Permissions {

    PERMISSION_NOT_SET(0),
    LANGUAGE_ENGLISH(1),
    LANGUAGE_SPANISH(2),
    NOTIFICATION_ALLOW(1),
    NOTIFICATION_DONT_ALLOW(2),
    GEO_ALLOW(1),
    GEO_DONT_ALLOW(2);


    private int defaultValue = 0;

    Permissions(int defaultValue) {

        this.defaultValue = defaultValue;
    }


    public int getValue() {
        return defaultValue;
    }
}
