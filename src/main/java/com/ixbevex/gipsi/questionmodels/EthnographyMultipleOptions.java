/*
 * Serializable holder for an ethnography question with options: ids, text, colour, points, type,
 * the conditional flag and the option labels. Every value is a string with no parsing or checks
 * here, and the getter returns the stored option list itself, so changes through it show in this
 * object.
 */
package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ethnography yes/no(/maybe) question, shown with the question's colour.
 */
public class EthnographyMultipleOptions implements Serializable {
    /**
     * conditional is public with no getter or setter, so callers read and write the field
     * directly.
     */
    public String conditional;
    private String questionId;
    private String surveyId;
    private String questionText;
    /**
     * The colour is kept as text; nothing here checks its format.
     */
    private String questionColor;
    /**
     * Points are text, not a number.
     */
    private String points;
    private String questionType;
    /**
     * Option labels; how many there are is left to the code that fills and reads this list.
     */
    private ArrayList<String> optionList;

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

    public String getQuestionColor() {
        return questionColor;
    }

    public void setQuestionColor(String questionColor) {
        this.questionColor = questionColor;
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

    public ArrayList<String> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<String> optionList) {
        this.optionList = optionList;
    }
}
