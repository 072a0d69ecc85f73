/*
 * Serializable body that pairs a user id with a UserInfo. Both fields are write-only and null
 * until set.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Sign-in request body.
 */
public class UserProfile implements Serializable {

    private String userId;
    private UserInfo userInfo;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
