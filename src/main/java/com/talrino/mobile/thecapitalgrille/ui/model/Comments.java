/*
 * Wraps one list of Comment. The getter and setter pass the same list reference, so edits by
 * callers show in the model; it is null until set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of comments.
 */
public class Comments implements Serializable {
    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
