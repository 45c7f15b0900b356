/*
 * Holds five emoji radio buttons for a feedback rating, plus a heading and the button that is
 * currently chosen. setColorFilter tints all five backgrounds black and leaves selected unchanged.
 * setSelected tints a single background pink and records that button as selected. To highlight
 * only the new choice, call setColorFilter before setSelected. All five public button fields must
 * be assigned first, because a null field throws NullPointerException.
 */
package com.ixbevex.gipsi.models;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.AppController;

public class FeedbckEmoji {
    public RadioButton happy;
    public RadioButton neutral;
    public RadioButton verySad;
    public RadioButton veryHappy;
    public RadioButton selected;
    public TextView textViewHead;
    public RadioButton sad;

    public void setSelected(RadioButton selectedButton) {
        // SRC_ATOP paints the colour over the background's visible pixels only, so the shape keeps
        // its outline.
        selectedButton.getBackground().setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.pink_bg), PorterDuff.Mode.SRC_ATOP);
        selected = selectedButton;
    }

    public void setColorFilter(){
        verySad.getBackground().setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.black), PorterDuff.Mode.SRC_ATOP);
        sad.getBackground().setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.black), PorterDuff.Mode.SRC_ATOP);
        happy.getBackground().setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.black), PorterDuff.Mode.SRC_ATOP);
        neutral.getBackground().setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.black), PorterDuff.Mode.SRC_ATOP);
        veryHappy.getBackground().setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.black), PorterDuff.Mode.SRC_ATOP);
    }
}
