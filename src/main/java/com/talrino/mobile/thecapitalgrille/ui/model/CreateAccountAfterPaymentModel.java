package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.CreateAccount;

/**
 * Extends CreateAccount with a mobile-pay flag, a mobile-pay token and a retain-card flag.
 */
public class CreateAccountAfterPaymentModel extends CreateAccount {

    /**
     * Boxed Booleans start as null, so unboxing getMobilePay or getRetainCard into a boolean
     * before the setter runs throws NullPointerException.
     */
    Boolean mobilePay;
    String mobilePayToken;
    Boolean retainCard;

    public Boolean getMobilePay() {
        return mobilePay;
    }

    public Boolean getRetainCard() {
        return retainCard;
    }

    public String getMobilePayToken() {
        return mobilePayToken;
    }

    public void setMobilePayToken(String mobilePayToken) {
        this.mobilePayToken = mobilePayToken;
    }

    public void setMobilePay(Boolean mobilePay) {
        this.mobilePay = mobilePay;
    }

    public void setRetainCard(Boolean retainCard) {
        this.retainCard = retainCard;
    }
}
