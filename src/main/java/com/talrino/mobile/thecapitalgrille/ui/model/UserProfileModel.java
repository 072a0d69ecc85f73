/*
 * Holds the user's profile: id, user info, email, the mobile pay and wine flags, email and text
 * subscriptions, a card transaction, and the subscription target and channel. Callers read and
 * change it through accessors. clearNonMandatoryData resets everything except the id and the user
 * info.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.Subscriptions;
import com.dorvavio.droid.talrino.ui.model.TransactionCreditCardModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import java.io.Serializable;

/**
 * The signed-in user's profile.
 */
public class UserProfileModel implements Serializable {
    private String userId;
    private UserInfoModel userInfo;
    private String email;
    /**
     * Boxed, so it can be null when unset. allowMobilePay() returns it as is, and using a null
     * result in a boolean test throws NullPointerException.
     */
    private Boolean allowMobilePay;
    private boolean superWineUser;
    private Subscriptions emailSubscriptions;
    private Subscriptions textSubscriptions;
    private TransactionCreditCardModel transaction;
    private String subscriptionFor;
    private String channel;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean allowMobilePay() {
        return allowMobilePay;
    }

    public boolean getSuperWineUser() {
        return superWineUser;
    }

    public void setEmailSubscriptions(Subscriptions emailSubscriptions) {
        this.emailSubscriptions = emailSubscriptions;
    }

    public void setTextSubscriptions(Subscriptions textSubscriptions) {
        this.textSubscriptions = textSubscriptions;
    }

    public TransactionCreditCardModel getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionCreditCardModel transaction) {
        this.transaction = transaction;
    }

    public void setSubscriptionFor(String subscriptionFor) {
        this.subscriptionFor = subscriptionFor;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Keeps only the user id and the user info, so an update request carries just the section
     * the caller sets afterwards.
     */
    public void clearNonMandatoryData() {
        email = null;
        allowMobilePay = null;
        // Set to false because a primitive cannot be null, so this call turns a true value into
        // false instead of leaving it out.
        superWineUser = false;
        emailSubscriptions = null;
        textSubscriptions = null;
        transaction = null;
        subscriptionFor = null;
        channel = null;
    }
}
