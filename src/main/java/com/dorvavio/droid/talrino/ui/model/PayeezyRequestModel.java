/*
 * Groups an account model, a merchant id and two reference tokens into one request object with
 * plain accessors. Unlike most of the models in this package, it does not implement Serializable.
 */
package com.dorvavio.droid.talrino.ui.model;

public class PayeezyRequestModel {
    private AccountModel account;
    private String merchantId;
    private ReferenceToken referenceToken;
    /**
     * Has the same type as referenceToken but is a separate field. The two are set and read
     * independently, and nothing keeps them equal.
     */
    private ReferenceToken token;

    public AccountModel getAccount() {
        return account;
    }

    public void setAccount(AccountModel account) {
        this.account = account;
    }

    public ReferenceToken getReferenceToken() {
        return referenceToken;
    }

    public void setReferenceToken(ReferenceToken referenceToken) {
        this.referenceToken = referenceToken;
    }

    public ReferenceToken getToken() {
        return token;
    }

    public void setToken(ReferenceToken token) {
        this.token = token;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
