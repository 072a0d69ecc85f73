/*
 * Describes a token by type, provider, id and an expiry-date object, all kept as given with no
 * checks. It does not implement Serializable, unlike most of the models beside it.
 */
package com.dorvavio.droid.talrino.ui.model;

public class TokenModel {

    private String tokenType;

    private String tokenProvider;

    private String tokenId;

    private ExpiryDateModel expiryDate;

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(final String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenProvider() {
        return tokenProvider;
    }

    public void setTokenProvider(final String tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(final String tokenId) {
        this.tokenId = tokenId;
    }

    public ExpiryDateModel getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(final ExpiryDateModel expiryDate) {
        this.expiryDate = expiryDate;
    }
}
