/*
 * Wraps a single UserInfoSweepStakeModel as userInfo; being Serializable, it can be passed along
 * as one object.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class SubmissionModel implements Serializable {

    private UserInfoSweepStakeModel userInfo;

    public UserInfoSweepStakeModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoSweepStakeModel userInfo) {
        this.userInfo = userInfo;
    }
}
