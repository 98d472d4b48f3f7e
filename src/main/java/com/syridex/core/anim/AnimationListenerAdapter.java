/*
 * Lets a view animation's listener be an anonymous subclass that overrides one callback, such as
 * onAnimationEnd to start the next step.
 */
package com.syridex.core.anim;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing; override only the callbacks needed.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
