package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A survey question with a list of text options (mcq, default_type, four_check_option,
 * percent_manual_input, percent_bar_graph).
 */
public class MultipleOptions implements Serializable {
    private String questionId;
    private String surveyId;
    private String questionText;
    private String conditional;
    private String questionType;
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

    public ArrayList<String> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<String> optionList) {
        this.optionList = optionList;
    }
}
