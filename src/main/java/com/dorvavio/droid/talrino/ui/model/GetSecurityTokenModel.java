/*
 * Write-only request holding two strings, a transaction type and a correlation ID; neither has a
 * getter, so only the setters touch them here.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class GetSecurityTokenModel implements Serializable {

    private String transactionType;
    private String correlationID;

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }
}
