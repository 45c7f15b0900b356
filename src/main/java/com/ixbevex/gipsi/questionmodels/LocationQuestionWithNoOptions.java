package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;

/**
 * A location or ethnography question without options (check-in, subjective, ratings, emoji).
 */
public class LocationQuestionWithNoOptions implements Serializable {
    private String questionId;
    private String surveyId;
    private String questionText;
    private String points;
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

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
