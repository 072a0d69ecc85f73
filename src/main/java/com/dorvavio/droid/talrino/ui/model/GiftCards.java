/*
 * Combines the order's ItemsGiftCards groups, one PricingSummary and a list of PaymentInfoModel
 * entries. All three are exposed through getters only, and the class sets none of them itself.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A looked-up gift card order.
 */
public class GiftCards implements Serializable {

    private List<ItemsGiftCards> items;
    private PricingSummary pricingSummary;
    private List<PaymentInfoModel> paymentInfo;

    public List<ItemsGiftCards> getItems() {
        return items;
    }

    public PricingSummary getPricingSummary() {
        return pricingSummary;
    }

    public List<PaymentInfoModel> getPaymentInfo() {
        return paymentInfo;
    }
}
