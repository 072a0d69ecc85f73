package com.talrino.mobile.thecapitalgrille.ui.enums;

/**
 * Contact us screen items
 */
public enum ContactUsItem {
    /**
     * Reasons a guest can pick on the contact-us screen.
     */
    HAVE_SUGGESTION,
    LIKED_SOMETHING,
    DISLIKED_SOMETHING,
    HAVE_QUESTION
}
