/*
 * Extends BaseGiftCardByMailModel with a UserProfileModel reference for the user's information,
 * stored and returned as given and null until set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.BaseGiftCardByMailModel;

import java.io.Serializable;

public class GiftCardByMailModel extends BaseGiftCardByMailModel implements Serializable {

    private UserProfileModel userInformation;

    public UserProfileModel getUserInformation() {
        return userInformation;
    }

    public void setUserInformation(UserProfileModel userInformation) {
        this.userInformation = userInformation;
    }
}
