/*
 * Base card data with protected fields so that subclasses can read them directly. It keeps a
 * displayable balance string beside a numeric balance float, and the setters do not keep the two
 * in step.
 */
package com.dorvavio.droid.talrino.ui.model;

public class CardModel {
    protected String cardName;
    protected String type;
    protected String giftCardNumber;
    protected String origin;
    protected String balance;
    protected boolean isValid;
    protected float giftCardBalance;
    /**
     * The enum is declared here, but the type field is a plain String, so nothing links the two.
     */
    public enum TYPE {
        CreditCard,
        GiftCard,
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * Reads giftCardNumber; the getter and setter use the name cardNumber for that field.
     */
    public String getCardNumber() {
        return giftCardNumber;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * The field is a primitive boolean, so passing null unboxes and throws NullPointerException.
     */
    public void setIsValid(Boolean isValid) {
        this.isValid = isValid;
    }

    public Boolean getIsValid() {
        return isValid;
    }

    public void setCardNumber(String cardNumber) {
        this.giftCardNumber = cardNumber;
    }

    public float getGiftCardBalance() {
        return giftCardBalance;
    }

    public void setGiftCardBalance(float giftCardBalance) {
        this.giftCardBalance = giftCardBalance;
    }
}
