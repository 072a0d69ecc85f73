/*
 * Carries the data for ordering gift cards by mail: the cards chosen, the available designs, an
 * order-total cap and a coupon string. The class applies none of these limits itself.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.util.List;

public class BaseGiftCardByMailModel {

    private List<CardDetails> giftCardList;
    private List<GiftCardDesign> giftCards;
    /**
     * Defaults to 0 when it is never set, and this class does not check any card amount against
     * it.
     */
    private int maximumGCOrderTotal;
    private String coupon;

    public List<CardDetails> getGiftCardList() {
        return giftCardList;
    }

    public void setGiftCardList(List<CardDetails> giftCardList) {
        this.giftCardList = giftCardList;
    }

    public List<GiftCardDesign> getGiftCards() {
        return giftCards;
    }

    public void setGiftCards(List<GiftCardDesign> giftCards) {
        this.giftCards = giftCards;
    }

    public int getMaximumGCOrderTotal() {
        return maximumGCOrderTotal;
    }

    public void setMaximumGCOrderTotal(int maximumGCOrderTotal) {
        this.maximumGCOrderTotal = maximumGCOrderTotal;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }
}
