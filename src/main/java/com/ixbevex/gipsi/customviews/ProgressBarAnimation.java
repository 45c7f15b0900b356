package com.ixbevex.gipsi.customviews;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a ProgressBar (or SeekBar) from its current progress to a new one.
 */
public class ProgressBarAnimation extends Animation {

    private final ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar, long duration) {
        this.progressBar = progressBar;
        setDuration(duration);
    }

    /**
     * Starts the animation from the bar's current progress to the given value.
     */
    public void setProgress(int progress) {
        from = progressBar.getProgress();
        to = progress;
        progressBar.startAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
