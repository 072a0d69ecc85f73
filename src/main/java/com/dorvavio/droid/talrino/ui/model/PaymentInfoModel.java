/*
 * Wraps a single CardInfoModel reached through a getter; nothing in the class sets it.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class PaymentInfoModel implements Serializable {

    private CardInfoModel cardInfo;

    public CardInfoModel getCardInfo() {
        return cardInfo;
    }
}
