/*
 * The Serializable payload for creating an account: a notification id, an email opt-in string, a
 * site id and the user's registration info. Two pairs of accessors reach the same userInfo field.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class CreateAccount implements Serializable {


    private String notificationId;
    /**
     * The opt-in is kept as a String rather than a boolean, so callers decide its textual form.
     */
    private String primaryEmailOptin;
    private String siteId;

    private UserInfoRegister userInfo;

    /**
     * getUserInfo and getUserinfo both return the same field, so a value set through either setter
     * is visible through both getters.
     */
    public UserInfoRegister getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoRegister userInfo) {
        this.userInfo = userInfo;
    }

    public String getPrimaryEmailOptin() {
        return primaryEmailOptin;
    }

    public void setPrimaryEmailOptin(String primaryEmailOptin) {
        this.primaryEmailOptin = primaryEmailOptin;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public UserInfoRegister getUserinfo() {
        return userInfo;
    }

    public void setUserinfo(UserInfoRegister userinfo) {
        this.userInfo = userinfo;
    }

    public CreateAccount() {
    }


    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
