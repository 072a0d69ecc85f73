/*
 * Extends the card model with gift-card details: sender, recipient, message, amount, an info id, a
 * delivery time, a selection flag, and single-byte image and audio values. Most members only store
 * and return fields. toString is the exception, because it builds a readable summary. The nested
 * enum names two card kinds, but no field in this class has that type.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.Date;

public class GiftCardModel extends CardModel implements Serializable {
    private String personalizedMsg, cardFrom, cardTo, giftCardAmount, giftCardInfoId;
    private Date deliveryTime;
    /**
     * Each of these is a single byte, not an array, so it holds only one value from -128 to 127.
     * Both default to 0.
     */
    private byte customImage, audio;
    /**
     * Defaults to false. It is read by isSelected and written by setSelected.
     */
    private boolean isSelected;

    public enum GiftCardType {
        E_GIFTCARD, PLASTIC_GIFTCARD;
    }


    public String getPersonalizedMsg() {
        return personalizedMsg;
    }

    public void setPersonalizedMsg(String personalizedMsg) {
        this.personalizedMsg = personalizedMsg;
    }

    public String getCardFrom() {
        return cardFrom;
    }

    public void setCardFrom(String cardFrom) {
        this.cardFrom = cardFrom;
    }

    /**
     * The getter and setter for the recipient have different names, getCardRecipient and
     * setCardTo, but both work on the cardTo field.
     */
    public String getCardRecipient() {
        return cardTo;
    }

    public void setCardTo(String cardRecipient) {
        this.cardTo = cardRecipient;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public byte getCustomImage() {
        return customImage;
    }

    public void setCustomImage(byte customImage) {
        this.customImage = customImage;
    }

    public byte getAudio() {
        return audio;
    }

    public void setAudio(byte audio) {
        this.audio = audio;
    }

    public String getGiftCardAmount() {
        return giftCardAmount;
    }

    public void setGiftCardAmount(String giftCardAmount) {
        this.giftCardAmount = giftCardAmount;
    }

    public String getGiftCardInfoId() {
        return giftCardInfoId;
    }

    public void setGiftCardInfoId(String giftCardInfoId) {
        this.giftCardInfoId = giftCardInfoId;
    }

    /**
     * Includes the amount, message, sender, recipient, delivery time and the two byte values. It
     * leaves out giftCardInfoId, isSelected and all inherited fields. A null field is printed as
     * the text null, and the Date is printed by its own toString.
     */
    @Override
    public String toString() {
        return "GiftCardModel{" +
                "giftCardAmount='" + giftCardAmount + '\'' +
                ", personalizedMsg='" + personalizedMsg + '\'' +
                ", cardFrom='" + cardFrom + '\'' +
                ", cardTo='" + cardTo + '\'' +
                ", deliveryTime=" + deliveryTime +
                ", customImage=" + customImage +
                ", audio=" + audio +
                '}';
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


}
