/*
 * A checked exception that only wraps a cause; generateCapabilityToken catches it and returns
 * null.
 */
package com.talrino.mobile.thecapitalgrille.util;

/**
 * Thrown when a click-to-call capability token can't be built; wraps the cause.
 */
public class DomainException extends Exception {

    public DomainException(Throwable cause) {
        super(cause);
    }
}
