/*
 * Holds the fields for one credit-card payment submission: the card token and expiry, the charge,
 * tip and authorization amounts as strings, a billing address, a tax value and several flags. Each
 * field is set and read through a plain getter and setter with no checks or conversion. The class
 * is Serializable, so a whole instance can be written with Java serialization.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class CreditCardSubmitModel implements Serializable {
    /**
     * All sixteen string fields start as null. Amounts, expiry parts and dates are kept as text,
     * and nothing in this class parses or checks them.
     */
    private String paymentCardToken, amount, tipAmount, authAmount, nickName, cardType, cardAlias, nameOnCard, expirationMonth, expirationYear, paymentCVV, creditCardType, correlationId, customerLocalDate, acceptConceptCode, acceptClientType;
    /**
     * Boxed, so it stays null until setTax is called with a value.
     */
    private Float tax;
    private BillingAddress billingAddress;
    /**
     * defaultList and used start as false, but temporary starts as null, so getTemporary returns
     * null until a caller sets it.
     */
    private Boolean defaultList=false, used=false, temporary;
    /**
     * Null until set. getSaveCardToProfile passes the boxed value straight through, so a caller
     * sees null, not false, when the value was never set.
     */
    private Boolean saveCardToProfile;

    /**
     * Starts as false. The field is a boxed Boolean, but isAccepted reads it through a primitive
     * boolean return.
     */
    private Boolean isAccepted=false;

    /**
     * Unboxes the Float into a primitive float. If tax is still null, or was set to null, this
     * call throws a NullPointerException, so a non-null tax must be stored first.
     */
    public float getTax() {
        return tax;
    }

    public void setTax(Float tax) {
        this.tax = tax;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getPaymentCardToken() {
        return paymentCardToken;
    }

    public void setPaymentCardToken(String paymentCardToken) {
        this.paymentCardToken = paymentCardToken;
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

    public String getAuthAmount() {
        return authAmount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * This getter and its setter use the is/setIs naming and return the boxed value. The value
     * stays false unless a caller stores something else, and that may include null.
     */
    public Boolean isDefaultList() {
        return defaultList;
    }

    public void setIsDefaultList(Boolean defaultList) {
        this.defaultList = defaultList;
    }

    /**
     * Same pattern as isDefaultList: it returns the boxed flag, which starts as false, and a
     * caller may replace it with null.
     */
    public Boolean isUsed() {
        return used;
    }

    public void setIsUsed(Boolean used) {
        this.used = used;
    }

    public Boolean getTemporary() {
        return temporary;
    }

    public void setTemporary(Boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * Returns a primitive boolean by unboxing, so after setAccepted(null) this call throws a
     * NullPointerException.
     */
    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(Boolean accepted) {
        isAccepted = accepted;
    }

    public String getPaymentCVV() {
        return paymentCVV;
    }

    public void setPaymentCVV(String paymentCVV) {
        this.paymentCVV = paymentCVV;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCustomerLocalDate() {
        return customerLocalDate;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }

    public String getAcceptClientType() {
        return acceptClientType;
    }

    public void setAcceptClientType(String acceptClientType) {
        this.acceptClientType = acceptClientType;
    }

    public String getAcceptConceptCode() {
        return acceptConceptCode;
    }

    public void setAcceptConceptCode(String acceptConceptCode) {
        this.acceptConceptCode = acceptConceptCode;
    }

    public Boolean getSaveCardToProfile() {
        return saveCardToProfile;
    }

    public void setSaveCardToProfile(Boolean saveCardToProfile) {
        this.saveCardToProfile = saveCardToProfile;
    }
}
