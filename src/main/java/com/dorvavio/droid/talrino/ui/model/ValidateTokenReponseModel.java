/*
 * Serializable reply holding a single status string, read through its only getter.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class ValidateTokenReponseModel implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
