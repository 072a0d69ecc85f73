/*
 * Holds two strings, one named IOS and one named Android, each read and written through a plain
 * getter and setter with no checks.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class GoogleAPIModel implements Serializable {
    private String IOS, Android;

    public String getIOS() {
        return IOS;
    }

    public void setIOS(String IOS) {
        this.IOS = IOS;
    }

    public String getAndroid() {
        return Android;
    }

    public void setAndroid(String android) {
        Android = android;
    }
}
