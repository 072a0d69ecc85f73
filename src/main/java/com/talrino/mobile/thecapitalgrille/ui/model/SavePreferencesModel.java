/*
 * Builds the request that saves preferences from the user's email, concept code, user id and list
 * of preferences, each set by the caller. The list is stored as given, not copied, and the class
 * has no getters.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request body that saves the user's preferences.
 */
public class SavePreferencesModel implements Serializable {
    private String email;
    private String conceptCode;
    private String userId;
    private List<SavePreferenceModel> preferences;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPreferences(List<SavePreferenceModel> preferences) {
        this.preferences = preferences;
    }
}
