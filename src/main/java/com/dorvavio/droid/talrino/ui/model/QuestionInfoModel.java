/*
 * Carries one challenge question: its id, the question text, a default text and a
 * TranslationsModel, each stored and returned unchanged by plain accessors.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class QuestionInfoModel implements Serializable {

    private String challengeQuestionId;
    /**
     * defaultchallengeQuestion and challengeQuestion are independent fields, and no getter falls
     * back from one to the other when one is null, so callers choose which text to show.
     */
    private String defaultchallengeQuestion;
    private TranslationsModel translations;
    private String challengeQuestion;

    public QuestionInfoModel() {
    }

    public TranslationsModel getTranslations() {
        return translations;
    }

    public void setTranslations(TranslationsModel translations) {
        this.translations = translations;
    }

    public String getChallengeQuestionId() {
        return challengeQuestionId;
    }

    public void setChallengeQuestionId(String challengeQuestionId) {
        this.challengeQuestionId = challengeQuestionId;
    }

    public String getDefaultchallengeQuestion() {
        return defaultchallengeQuestion;
    }

    public void setDefaultchallengeQuestion(String defaultchallengeQuestion) {
        this.defaultchallengeQuestion = defaultchallengeQuestion;
    }

    public String getChallengeQuestion() {
        return challengeQuestion;
    }

    public void setChallengeQuestion(String challengeQuestion) {
        this.challengeQuestion = challengeQuestion;
    }
}
