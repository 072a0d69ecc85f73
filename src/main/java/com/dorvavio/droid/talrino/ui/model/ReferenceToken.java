/*
 * Holds a token id and a token type; the id can be both read and written, while the type has a
 * setter only.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class ReferenceToken implements Serializable {

    private String tokenId;
    private String tokenType;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
