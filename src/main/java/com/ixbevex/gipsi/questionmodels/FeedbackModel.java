package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A feedback question (feedback_parameter, feedback_param_numeric) with one or two option groups.
 */
public class FeedbackModel implements Serializable {
    private String questionId;
    private String surveyId;
    private String questionText;
    private String conditional;
    private String questionType;
    private int listSize;
    private ArrayList<Options> optionList;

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

    public int getListSize() {
        return listSize;
    }

    public void setListSize(int listSize) {
        this.listSize = listSize;
    }

    public ArrayList<Options> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<Options> optionList) {
        this.optionList = optionList;
    }

    public static class Options implements Serializable {
        private String optionName;
        private ArrayList<String> mainParamList;
        private ArrayList<String> optionItemList;

        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }

        public ArrayList<String> getMainParamList() {
            return mainParamList;
        }

        public void setMainParamList(ArrayList<String> mainParamList) {
            this.mainParamList = mainParamList;
        }

        public ArrayList<String> getOptionItemList() {
            return optionItemList;
        }

        public void setOptionItemList(ArrayList<String> optionItemList) {
            this.optionItemList = optionItemList;
        }
    }
}
