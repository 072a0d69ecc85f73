/*
 * Wraps a single TransDetails object, stored and returned by reference.
 */
package com.dorvavio.droid.talrino.ui.model;

public class TransactionStatus {
    private TransDetails transDetails;

    public void setTransDetails(TransDetails transDetails) {
        this.transDetails = transDetails;
    }

    public TransDetails getTransDetails() {
        return this.transDetails;
    }
}
