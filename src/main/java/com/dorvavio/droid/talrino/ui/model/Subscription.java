/*
 * Serializable model holding one boolean status, written only through setStatus.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class Subscription implements Serializable {

    private boolean status;

    public void setStatus(boolean status) {
        this.status = status;
    }
}
