/*
 * Serializable record of one payment transaction. It holds a session token, transaction type,
 * fdTransID, authTransID, description, date, amount, enquiry status, and correlation and customer
 * ids, plus a FundingCard, a BillingAddress and a list of Param entries. Every field has a setter,
 * so the record can be built one value at a time as values are read. Only some fields have
 * getters: the session token, fdTransID, description, date, amount and billing address are written
 * here but never read back. Amount and date are kept as plain strings, with no parsing or
 * checking.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A payment transaction as read from the payment page's XML.
 */
public class TransDetails implements Serializable {

    private String sessionToken;
    private String transType;
    private String fdTransID;
    private String authTransID;
    private String description;
    private String date;
    private String amount;
    private String enquiryStatus;
    private String correlationId;
    private String customerId;
    private FundingCard fundingCard;
    private BillingAddress billingAddress;
    /**
     * Holds the very list passed to setParam, not a copy, and is null until set.
     */
    private List<Param> param;

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setFdTransID(String fdTransID) {
        this.fdTransID = fdTransID;
    }

    public String getAuthTransID() {
        return authTransID;
    }

    public void setAuthTransID(String authTransID) {
        this.authTransID = authTransID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEnquiryStatus() {
        return enquiryStatus;
    }

    public void setEnquiryStatus(String enquiryStatus) {
        this.enquiryStatus = enquiryStatus;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public FundingCard getFundingCard() {
        return fundingCard;
    }

    public void setFundingCard(FundingCard fundingCard) {
        this.fundingCard = fundingCard;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public List<Param> getParam() {
        return param;
    }

    public void setParam(List<Param> param) {
        this.param = param;
    }
}
