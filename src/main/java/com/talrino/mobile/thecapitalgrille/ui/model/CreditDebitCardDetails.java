/*
 * Serializable container linking a user ID string to a CardUserInfo and a
 * TransactionCreditCardModel; setters store the given object references and getters return them as
 * they are.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.TransactionCreditCardModel;

import java.io.Serializable;

public class CreditDebitCardDetails implements Serializable{
    /**
     * Each field is null until its setter is called.
     */
    private String userId;
    private CardUserInfo userInfo;
    private TransactionCreditCardModel transaction;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CardUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(CardUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public TransactionCreditCardModel getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionCreditCardModel transaction) {
        this.transaction = transaction;
    }
}
