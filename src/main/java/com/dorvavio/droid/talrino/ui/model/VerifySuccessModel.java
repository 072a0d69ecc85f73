/*
 * Serializable reply holding one success flag, which is false until the field is filled.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class VerifySuccessModel implements Serializable {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
