/*
 * Animates ViewPager page changes. The page on the left stays put at full size, while the incoming
 * right page is held in place, fading in and growing from 75% scale as it is uncovered. Setting
 * the public static skipTransform suppresses this once: the next page in the right-hand range is
 * reset to identity, and the flag is cleared there or by any page further right.
 */
package com.mellerix.reader.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;
    public static boolean skipTransform = false;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1.0f) {
            // page is off-screen to the left
            view.setAlpha(1f);
        } else if (position <= 0f){
            // page on the left: no transform
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
        else if (position <= 1.0f) {
            // fading in the right page
            if (! skipTransform) {
                view.setAlpha(1f - position);
                view.setTranslationX(pageWidth * -position);
                // E.g. position 0.5 gives alpha 0.5, an offset of half the page width to the left
                // and scale 0.875.
                float scaleFactor = MIN_SCALE
                        + (1f - Math.abs(position))
                        * (1f - MIN_SCALE);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            }
            else {
                skipTransform = false;
                view.setAlpha(1f);
                view.setTranslationX(0f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        } else {
            // page is off-screen to the right
            if (skipTransform) {

            }
            view.setAlpha(1f);
            skipTransform = false;
        }
    }
}
