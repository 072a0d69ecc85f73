/*
 * Carries an API key string and a token id string, both read-only through getters.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class RSATokenModel implements Serializable {

    private String apiKey;
    private String tokenId;

    public String getApiKey() {
        return apiKey;
    }

    public String getTokenId() {
        return tokenId;
    }
}
