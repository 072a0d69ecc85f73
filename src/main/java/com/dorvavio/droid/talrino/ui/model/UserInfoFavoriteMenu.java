/*
 * Serializable favorite entry holding an id, a giftListId and an action string. The id is the only
 * field that can be read back; the other two are write-only.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A favorite of the user profile.
 */
public class UserInfoFavoriteMenu implements Serializable {

    private String id;
    private String giftListId;
    private String action;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGiftListId(String giftListId) {
        this.giftListId = giftListId;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
