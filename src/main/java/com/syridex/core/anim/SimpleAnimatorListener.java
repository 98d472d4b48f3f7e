/*
 * The same pattern for property animators, which add onAnimationCancel. A cancelled Animator still
 * calls onAnimationEnd, so end-only code runs after a cancel as well.
 */
package com.syridex.core.anim;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that does nothing; override only the callbacks needed.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
