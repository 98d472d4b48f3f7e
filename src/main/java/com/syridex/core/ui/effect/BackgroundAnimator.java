/*
 * Wraps one ObjectAnimator that scales an image's X and Y from 1.0 to 1.15 and back, repeating
 * forever at a steady speed.
 */
package com.syridex.core.ui.effect;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Slowly zooms the background image in and out, 10 seconds each way, while started.
 */
public class BackgroundAnimator {
    private final ObjectAnimator animator;

    public BackgroundAnimator(Context context, ImageView image) {
        animator = ObjectAnimator.ofPropertyValuesHolder(image,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.15f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.15f));
        animator.setDuration(10000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Resumes a paused animation instead of restarting it, so the zoom continues from where stop
     * left it; calling it while running does nothing.
     */
    public void start() {
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    /**
     * Pausing leaves the current scale on screen rather than snapping back to 1.0.
     */
    public void stop() {
        animator.pause();
    }
}
