/*
 * Serializable bean bundling a user ID, country, card number, float balance, card name, card info
 * ID and item ID for a gift card; every accessor just reads or writes one field.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class GiftCardCreateModel implements Serializable{

    /**
     * All IDs here, including the card number, are strings and start null; only the balance is
     * numeric and starts at 0.
     */
    private String userId;
    private String country;
    private String giftCardNumber;
    /**
     * A float stores decimal amounts approximately, so a value such as 25.10 may not come back
     * exactly.
     */
    private float giftCardBalance;
    private String giftCardName;
    private String giftCardInfoId;
    private String itemId;

    public String getGiftCardInfoId(){
        return giftCardInfoId;
    }

    public void setGiftCardInfoId(String giftCardInfoId){
        this.giftCardInfoId = giftCardInfoId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGiftCardNumber() {
        return giftCardNumber;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public float getGiftCardBalance() {
        return giftCardBalance;
    }

    public void setGiftCardBalance(float giftCardBalance) {
        this.giftCardBalance = giftCardBalance;
    }

    public String getGiftCardName() {
        return giftCardName;
    }

    public void setGiftCardName(String giftCardName) {
        this.giftCardName = giftCardName;
    }

    public String getItemId(){
        return itemId;
    }

    public void setItemId(String itemId){
        this.itemId = itemId;
    }
}
