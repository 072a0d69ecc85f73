/*
 * Serializable, write-only description of a token: its transaction type, provider, token type,
 * token id, the token itself and a nonce. Each value has its own setter and stays null until set,
 * and the class has no getters.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class ValidateTokenModel implements Serializable {

    private String transactionType;
    private String tokenProvider;
    private String tokenType;
    private String tokenId;
    private String token;
    private String nonce;

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTokenProvider(String tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
