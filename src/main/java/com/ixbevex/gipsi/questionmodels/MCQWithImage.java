package com.ixbevex.gipsi.questionmodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A multiple-choice question whose options have an image (mcq_with_image).
 */
public class MCQWithImage implements Serializable {
    public String questionId;
    public String surveyId;
    public String questionText;
    public String conditional;
    public String questionType;
    public ArrayList<Options> optionList = new ArrayList<>();

    public ArrayList<Options> getOptionList() {
        return optionList;
    }

    public static class Options implements Serializable {
        public String id;
        public String image;
        public String text;
    }
}
