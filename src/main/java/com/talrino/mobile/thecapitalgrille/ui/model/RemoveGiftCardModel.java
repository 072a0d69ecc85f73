/*
 * Builds the request to remove a gift card from a user id, an action, a card id and a card number,
 * each set by the caller. It has no getters and does not check that the id and the number name the
 * same card.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Request body to remove a saved gift card.
 */
public class RemoveGiftCardModel implements Serializable {
    private String userId;
    private String action;
    private String giftCardId;
    private String giftCardNumber;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setGiftCardId(String giftCardId) {
        this.giftCardId = giftCardId;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }
}
