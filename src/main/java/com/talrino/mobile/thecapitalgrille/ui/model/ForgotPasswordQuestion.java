/*
 * Holds a password-recovery question's name and ID, a login, and a guest-exists value kept as
 * text.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class ForgotPasswordQuestion {

    String questionName;
    String login;
    String guestExist;
    String questionId;

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true while
     * "yes", "1" or null give false.
     */
    public boolean isGuestExist() {
        return Boolean.valueOf(guestExist);
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getGuestExist() {
        return guestExist;
    }

    public void setGuestExist(String guestExist) {
        this.guestExist = guestExist;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }
}
