/*
 * Builds the security answer check from a login, question id, answer and email, each set by the
 * caller as a string. The class has no getters and does not check the answer itself.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * Security answer check of the forgot password flow.
 */
public class VerifyModel implements Serializable {
    private String login;
    private String questionId;
    private String answer;
    private String emailId;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
