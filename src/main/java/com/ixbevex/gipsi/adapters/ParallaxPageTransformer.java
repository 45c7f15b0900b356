/*
 * Cancels the pager's slide by shifting each page back by its offset, so pages stay put and
 * cross-fade, fully hidden one page away.
 */
package com.ixbevex.gipsi.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(final View view, float position) {
        int pagerWidth = view.getWidth();
        float screenOffset = pagerWidth * -position;
        view.setTranslationX(screenOffset);

        if (position <= -1.0f || position >= 1.0f) {
            view.setAlpha(0.0f);
        } else if (position == 0.0f) {
            view.setAlpha(1.0f);
        } else {
            // At position 0.25, alpha is 0.75.
            view.setAlpha(1.0f - Math.abs(position));
        }
    }
}
