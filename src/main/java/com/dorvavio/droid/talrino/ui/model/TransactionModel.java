/*
 * Holds three identifiers for a transaction, an agent id, a correlation id and a customer id, as
 * plain strings with getters and setters and no checks; each reads null until set.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class TransactionModel implements Serializable {

    private String agentID;
    private String correlationID;
    private String customerID;

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

}
