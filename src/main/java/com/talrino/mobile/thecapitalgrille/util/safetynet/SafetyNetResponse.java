/*
 * Gson fills the two private flags by name through reflection. A flag missing from the payload
 * keeps its default of false.
 */
package com.talrino.mobile.thecapitalgrille.util.safetynet;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The verdict in the payload of a SafetyNet attestation.
 */
public class SafetyNetResponse {

    private boolean ctsProfileMatch;
    private boolean basicIntegrity;

    /**
     * @param decodedJWTPayload the decoded JSON payload of the attestation
     * @return the verdict, or null when the payload is not valid JSON
     */
    public static SafetyNetResponse parse(String decodedJWTPayload) {
        try {
            // A null or empty payload makes Gson return null rather than throw, so callers get
            // null on that path as well.
            return new Gson().fromJson(decodedJWTPayload, SafetyNetResponse.class);
        } catch (JsonSyntaxException e) {
            Log.e("SafetyNetResponse", "invalid attestation payload", e);
            return null;
        }
    }

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }
}
