// Stand-in for the Microsoft Dynamics Fraud Protection SDK (not the real SDK): the collected
// attributes and errors, as JSON.
package com.microsoft.dynamicsfp.androidsdk;

import org.json.JSONException;
import org.json.JSONObject;

class Fingerprints {

    private final JSONObject attributes = new JSONObject();
    private final JSONObject errors = new JSONObject();

    void addAttribute(String name, Object value) {
        try {
            attributes.put(name, value);
        } catch (JSONException e) {
            DFPLog.e("addAttribute " + name, e);
        }
    }

    void addError(String requestType, String message) {
        try {
            errors.put(requestType, message);
        } catch (JSONException e) {
            DFPLog.e("addError " + requestType, e);
        }
    }

    JSONObject getAttributes() {
        return attributes;
    }

    JSONObject getErrors() {
        return errors;
    }
}
