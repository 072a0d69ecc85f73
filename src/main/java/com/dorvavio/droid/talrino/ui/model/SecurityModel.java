/*
 * Serializable pair of a security question and its answer. It is filled through setters or copied
 * from another instance, such as the one a UserInfo carries.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class SecurityModel implements Serializable {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Copies the security question and answer of a sign-in reply.
     */
    public void setDataFromSignin(SecurityModel security) {
        // A null source leaves both fields as they were instead of clearing them.
        if (security != null) {
            question = security.getQuestion();
            answer = security.getAnswer();
        }
    }
}
