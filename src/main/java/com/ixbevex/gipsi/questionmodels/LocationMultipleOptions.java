package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A location or ethnography question with text options. The callers set the public fields
 * directly or through the setters; both reach the same fields.
 */
public class LocationMultipleOptions implements Serializable {
    public String id;
    public String surveyId;
    public String questionText;
    public String questionType;
    public String conditional;
    public ArrayList<String> optionList = new ArrayList<>();
    private String points;

    public String getQuestionId() {
        return id;
    }

    public void setQuestionId(String questionId) {
        this.id = questionId;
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

    public String getConditional() {
        return conditional;
    }

    public ArrayList<String> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<String> optionList) {
        this.optionList = optionList;
    }
}
