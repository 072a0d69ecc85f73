/*
 * Holds a payment card: its token and token type, name on card, expiry, billing address parts,
 * card type and alias, a gift-card balance, and three float amounts for tip, requested and
 * approved. Accessors store and return fields directly, except getAddress2, which turns a missing
 * second address line into an empty string. It does not implement Serializable.
 */
package com.dorvavio.droid.talrino.ui.model;

public class PaymentCardModel {
    /**
     * All string fields start as null. Because expiry month and year are strings, a value such as
     * 05 keeps its leading zero.
     */
    private String paymentToken;
    private String tokenType;
    private String nameOnCard;
    private String expMonth;
    private String expYear;
    private String state;
    private String address1;
    private String address2;
    private String cardType;
    private String city;
    private String cardAlias;
    private String country;
    /**
     * The balance is text, not a number, so it is not parsed here.
     */
    private String gcBalance;
    private String zip;
    /**
     * All three amounts are primitive floats that default to 0. An amount that was never set
     * therefore looks the same as one set to zero.
     */
    private float tipAmount;
    private float requestedAmount;
    private float approvedAmount;

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public float getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(float requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * Returns the stored line when it is present and an empty string when it is null, so callers
     * can join it into an address without a null check. The other getters return null as it is.
     */
    public String getAddress2() {
        if (address2!=null && address2!=""){
            return address2;
        }else {
            return "";
        }

    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGcBalance() {
        return gcBalance;
    }

    public void setGcBalance(String gcBalance) {
        this.gcBalance = gcBalance;
    }

    public float getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(float tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public float getApprovedAmount() {
        return approvedAmount;
    }

    public void setApprovedAmount(float approvedAmount) {
        this.approvedAmount = approvedAmount;
    }
}
