package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;

/**
 * A survey question without options (star rating, rate by number or letter, subjective and its
 * image, audio and video forms).
 */
public class QuestionWithNoOptions implements Serializable {
    private String questionId;
    private String surveyId;
    private String questionText;
    private String conditional;
    private String questionType;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getConditional() {
        return conditional;
    }

    public void setConditional(String conditional) {
        this.conditional = conditional;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
