/*
 * Serializable holder for a drag and drop question: ids, text, conditional flag, type, the head
 * options the items are dropped into, and the items. Being Serializable lets it travel in a Bundle
 * between screens. The getters return the stored lists themselves, so a change made through a
 * returned list shows in this object.
 */
package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A drag and drop question: items are dragged into the head options (categories).
 */
public class DragDrop implements Serializable {
    /**
     * Every id is a string; nothing here parses it as a number.
     */
    private String questionId;
    private String surveyId;
    private String questionText;
    /**
     * The conditional flag is plain text; this class gives it no meaning.
     */
    private String conditional;
    private String questionType;
    /**
     * Categories shown as drop targets; null until setHeadOptions is called.
     */
    private ArrayList<String> headOptions;
    /**
     * The items to be dragged; null until setItemList is called.
     */
    private ArrayList<String> itemList;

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

    public ArrayList<String> getHeadOptions() {
        return headOptions;
    }

    public void setHeadOptions(ArrayList<String> headOptions) {
        this.headOptions = headOptions;
    }

    public ArrayList<String> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<String> itemList) {
        this.itemList = itemList;
    }
}
