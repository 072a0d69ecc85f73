/*
 * Wraps a single ErrorMessage; getError returns null until setError stores one.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Error body of a failed service call.
 */
public class ErrorModel implements Serializable {

    private ErrorMessage error;

    public ErrorMessage getError() {
        return error;
    }

    public void setError(ErrorMessage error) {
        this.error = error;
    }
}
