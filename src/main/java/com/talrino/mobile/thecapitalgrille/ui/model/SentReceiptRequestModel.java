/*
 * Carries a receipt request as three package-private strings: an email id, a check number and a
 * type. Nothing here checks the email or the number.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class SentReceiptRequestModel {
    String emailId;
    String checkNumber;
    String type;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
