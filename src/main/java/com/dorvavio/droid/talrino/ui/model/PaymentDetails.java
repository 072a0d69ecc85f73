/*
 * Holds the data for one payment request or result as a Serializable bean. It carries the amounts
 * and tip as strings, the auth transaction id and status, the customer and user ids, the user's
 * info, and the card used, which can be a new credit card, a gift card or a vaulted card. Each
 * field is set and read only through its plain accessor, so nothing checks that only one card type
 * is chosen or that amounts parse as numbers. The two Boolean flags can be null and are read back
 * through is-methods that treat null as false.
 */
package com.dorvavio.droid.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentDetails implements Serializable {

    /**
     * Amounts are kept as strings exactly as given, with no parsing or rounding here, so
     * formatting is left to callers.
     */
    private String authAmount;
    private String amount;
    private String tipAmount;
    private String authTransID;
    private String status;
    private String customerId;
    /**
     * creditCard and vaultedCard share the type CreditCardSubmitModel but are separate fields, so
     * setting one never clears the other.
     */
    private CreditCardSubmitModel creditCard;
    private GiftCardSubmitModel giftCard;
    private CreditCardSubmitModel vaultedCard;
    private String transType;
    private String makePayment;
    private String validateBillingAddress;
    private UserInfo userInfo;
    private String userId;
    /**
     * Boxed so that a missing value stays null, and setCardOnFile can also put null back.
     */
    private Boolean cardOnFile;
    private String acceptClientType;
    /**
     * Gson maps the JSON key "default" to this field, since default is a Java keyword and can't be
     * a field name.
     */
    @SerializedName("default")
    private Boolean defaultCard;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getAuthTransID() {
        return authTransID;
    }

    public void setAuthTransID(String authTransID) {
        this.authTransID = authTransID;
    }

    public CreditCardSubmitModel getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCardSubmitModel creditCard) {
        this.creditCard = creditCard;
    }

    public GiftCardSubmitModel getGiftCard() {
        return giftCard;
    }

    public void setGiftCard(GiftCardSubmitModel giftCard) {
        this.giftCard = giftCard;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getAuthAmount() {
        return authAmount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {

        this.amount = amount;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public CreditCardSubmitModel getVaultedCard() {
        return vaultedCard;
    }

    public void setVaultedCard(CreditCardSubmitModel vaultedCard) {
        this.vaultedCard = vaultedCard;
    }

    public String getMakePayment() {
        return makePayment;
    }

    public void setMakePayment(String makePayment) {
        this.makePayment = makePayment;
    }

    public String getValidateBillingAddress() {
        return validateBillingAddress;
    }

    public void setValidateBillingAddress(String validateBillingAddress) {
        this.validateBillingAddress = validateBillingAddress;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns false if cardOnFile was never set or was absent from the JSON.
     */
    public boolean isCardOnFile() {
        return Boolean.TRUE.equals(cardOnFile);
    }

    public void setCardOnFile(Boolean cardOnFile) {
        this.cardOnFile = cardOnFile;
    }

    public String getAcceptClientType() {
        return acceptClientType;
    }

    public void setAcceptClientType(String acceptClientType) {
        this.acceptClientType = acceptClientType;
    }

    /**
     * Returns false while defaultCard is still null.
     */
    public boolean isDefaultCard() {
        return Boolean.TRUE.equals(defaultCard);
    }

    /**
     * Takes a primitive boolean that is autoboxed, so once this is called defaultCard is never
     * null again and isDefaultCard reports exactly the value passed.
     */
    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }
}
