/*
 * Holds the session token and the numeric user id, both read-only; userID is 0 when it was never
 * set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Wine locker single sign-on session: the user token and the locker user id.
 */
public class SingleSignOnModel implements Serializable {
    private String token;
    private int userID;

    public String getToken() {
        return token;
    }

    public int getUserID() {
        return userID;
    }
}
