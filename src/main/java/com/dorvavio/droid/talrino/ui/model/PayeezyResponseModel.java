/*
 * Pairs a ReferenceToken with a CreditModel, both read-only here, so each stays null unless filled
 * from outside the class.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * Payeezy account-token reply.
 */
public class PayeezyResponseModel implements Serializable {

    private ReferenceToken token;
    private CreditModel credit;

    public ReferenceToken getToken() {
        return token;
    }

    public CreditModel getCredit() {
        return credit;
    }
}
