package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A multiple-choice question where several options can be picked (mcq_multiple).
 */
public class McqMultiple implements Serializable {
    public String questionId;
    public String surveyId;
    public String questionText;
    public String conditional;
    public String questionType;
    public ArrayList<String> optionList = new ArrayList<>();
}
