/*
 * Keeps the to, from and message strings with getters and setters and no length or null checks, so
 * whatever a caller sets is read back unchanged.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * The gift message of a gift card.
 */
public class MessageInfo implements Serializable {

    private String to;
    private String from;
    private String message;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
