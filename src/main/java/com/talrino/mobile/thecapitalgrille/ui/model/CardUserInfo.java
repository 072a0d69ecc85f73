/*
 * Holds a single e-mail address that is set and then serialized; this class never reads it back.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * User details attached to a card acknowledgement.
 */
public class CardUserInfo implements Serializable {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
