/*
 * Holds an error code and a message as plain strings with getters and setters; either one is null
 * until it is set.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
