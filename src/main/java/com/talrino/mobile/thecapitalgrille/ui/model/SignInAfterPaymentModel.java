/*
 * Collects the sign-in details given after a payment: an email id and password, three Boolean
 * choices about mobile pay, keeping the card and making it the default, and a mobile pay token.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class SignInAfterPaymentModel {

    String emailId;
    String password;
    /**
     * Boxed Booleans, so each stays null until set, and unboxing an unset one throws
     * NullPointerException.
     */
    Boolean mobilepay;
    Boolean retaincard;
    Boolean markCardAsDefault;


    public void setMobilePayToken(String mobilePayToken) {
        this.mobilePayToken = mobilePayToken;
    }

    /**
     * Declared after its setter, which Java allows; its getter sits at the end of the class.
     */
    String mobilePayToken;





    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getMobilepay() {
        return mobilepay;
    }

    public void setMobilepay(Boolean mobilepay) {
        this.mobilepay = mobilepay;
    }

    public Boolean getRetaincard() {
        return retaincard;
    }

    public void setRetaincard(Boolean retaincard) {
        this.retaincard = retaincard;
    }

    public Boolean getMarkCardAsDefault() {
        return markCardAsDefault;
    }

    public void setMarkCardAsDefault(Boolean markCardAsDefault) {
        this.markCardAsDefault = markCardAsDefault;
    }

    public String getMobilePayToken() {
        return mobilePayToken;
    }
}
