/*
 * Carries a note string and a type string as a Serializable bean; both start null and the setters
 * store values unchecked.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * The user's note on a wine moment.
 */
public class WineNoteModel implements Serializable {
    private String note;
    private String type;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
