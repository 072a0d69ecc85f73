/*
 * Describes one gift card line: catalog and category identifiers, a face amount, a quantity, a
 * greeting message, where to ship it and how, and an image URL. It implements Serializable, so
 * Java serialization succeeds only if the MessageInfo, AddressModel and ShippingMethod values it
 * holds are serializable too. Its fields are plain state with no validation.
 */
package com.dorvavio.droid.talrino.ui.model;

import com.dorvavio.droid.models.response.siteSettings.ShippingMethod;

import java.io.Serializable;

public class CardDetails implements Serializable {

    private String catalogRefId;
    private String cardName;
    private String type;
    private String categoryId;
    private String giftCardId;
    /**
     * A float amount; nothing multiplies it by quantity here, so any order total is computed
     * elsewhere.
     */
    private float amount;
    private String greetingCardId;
    /**
     * Defaults to 0 when it is never set; no minimum is enforced.
     */
    private int quantity;
    private MessageInfo messageInfo;
    private AddressModel shippingAddress;
    /**
     * The type is taken from the site-settings response models and is stored by reference.
     */
    private ShippingMethod shippingMethod;
    private String cardImageURL;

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

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getGiftCardId() {
        return giftCardId;
    }

    public void setGiftCardId(String giftCardId) {
        this.giftCardId = giftCardId;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public AddressModel getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(AddressModel shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public ShippingMethod getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(ShippingMethod shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getCardImageURL() {
        return cardImageURL;
    }

    public void setCardImageURL(String cardImageURL) {
        this.cardImageURL = cardImageURL;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getGreetingCardId() {
        return greetingCardId;
    }

    public void setGreetingCardId(String greetingCardId) {
        this.greetingCardId = greetingCardId;
    }
}
