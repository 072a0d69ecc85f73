/*
 * Holds a gift card balance response: the card number, its float balance, a persist value, error
 * text and an error flag, and two booleans for validity and prior existence. Validity is the only
 * derived value, combining the stored flag with the error flag.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

public class GiftCardBalanceResModel {

    private String persist;
    private String isErrorPresent;
    private String errorMessage;
    private String giftCardNumber;
    private float balance;
    private boolean isValid;
    private boolean isAlreadyExist;

    public String getPersist() {
        return persist;
    }

    public void setPersist(String persist) {
        this.persist = persist;
    }

    public String getIsErrorPresent() {
        return isErrorPresent;
    }

    public void setIsErrorPresent(String isErrorPresent) {
        this.isErrorPresent = isErrorPresent;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getGiftCardNumber() {
        return giftCardNumber;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    // When not explicitly marked valid, the card counts as valid if no error flag is present
    public boolean isValid() {
        // A true flag short-circuits to true, so setValid(false) does not force false; with the
        // flag false, the result is whatever CommonUtils.isEmptyTextOrNull returns for
        // isErrorPresent.
        return isValid ? isValid : CommonUtils.isEmptyTextOrNull(isErrorPresent);
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public boolean isAlreadyExist() {
        return isAlreadyExist;
    }

    public void setAlreadyExist(boolean alreadyExist) {
        isAlreadyExist = alreadyExist;
    }
}
