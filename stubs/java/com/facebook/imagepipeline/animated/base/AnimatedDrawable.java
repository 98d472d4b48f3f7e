/*
 * Stand-in for Fresco's old animated-base AnimatedDrawable (see AbstractAnimatedDrawable).
 */
package com.facebook.imagepipeline.animated.base;

public abstract class AnimatedDrawable extends AbstractAnimatedDrawable {
}
