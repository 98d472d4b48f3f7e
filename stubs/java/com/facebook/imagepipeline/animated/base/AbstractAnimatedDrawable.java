/*
 * Stand-in for Fresco's old animated-base AbstractAnimatedDrawable, which the served Fresco 1.13
 * no longer has (its animations are AnimatedDrawable2). Only what ImageLoader reaches: the class
 * and its private loop count, which ImageLoader sets by reflection.
 */
package com.facebook.imagepipeline.animated.base;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AbstractAnimatedDrawable extends Drawable implements Animatable {
    private int mLoopCount;
}
