/*
 * Serializable reply carrying a payment session token, together with the customer and correlation
 * ids and a status, response code and message.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Payment session token reply.
 */
public class SessionTokenModel implements Serializable {

    private String sessionToken;
    private String customerID;
    private String correlationID;
    private String status;
    private String responseCode;
    private String responseMessage;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    /**
     * Correlation id, status, response code and message have getters but no setters in this class,
     * so they stay null unless the fields are filled some other way.
     */
    public String getCorrelationID() {
        return correlationID;
    }

    public String getStatus() {
        return status;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
