package com.ixbevex.gipsi.questionmodels;

import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question whose options have an image and a text (fitness_routine, ranking).
 */
public class FitnessRoutine implements Serializable {
    public String questionId;
    public String surveyId;
    public String questionText;
    public String conditional;
    public String questionType;
    public ArrayList<Options> optionList = new ArrayList<>();

    public static class Options implements Serializable {
        public String id;
        public String image;
        public String text;
        // The image view that shows this option on screen.
        public transient ImageView view;

        public void setView(ImageView view) {
            this.view = view;
        }
    }
}
