/*
 * Serializable holder for a dropdown question: its id, type, text, mission id and a list of
 * Options. Each Options pairs a name with its own item list, so a question with options A and B
 * carries two separate item lists. Options is Serializable too, because serializing a DropDown
 * also writes every element of optionList.
 */
package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A dropdown question: one spinner per option, each with its own item list.
 */
public class DropDown implements Serializable {
    private String questionId;
    private String questionType;
    private String questionText;
    private String missionId;
    /**
     * One entry per spinner; null until setOptionList is called.
     */
    private ArrayList<Options> optionList;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public ArrayList<Options> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<Options> optionList) {
        this.optionList = optionList;
    }

    /**
     * Static nested, so an Options holds no reference to an outer DropDown and can be serialized
     * on its own.
     */
    public static class Options implements Serializable {
        private String optionName;
        /**
         * Choices for this one option's list only.
         */
        private ArrayList<String> optionItemList;

        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }

        public ArrayList<String> getOptionItemList() {
            return optionItemList;
        }

        public void setOptionItemList(ArrayList<String> optionItemList) {
            this.optionItemList = optionItemList;
        }
    }
}
