package com.ixbevex.gipsi.questionmodels;

import java.util.ArrayList;

/**
 * A multiple-choice question whose options have an image (mcq_with_image).
 */
public class MCQWithImage {
    public String questionId;
    public String surveyId;
    public String questionText;
    public String conditional;
    public String questionType;
    public ArrayList<Options> optionList = new ArrayList<>();

    public ArrayList<Options> getOptionList() {
        return optionList;
    }

    public static class Options {
        public String id;
        public String image;
        public String text;
    }
}
