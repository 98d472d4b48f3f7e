/*
 * A ListView subclass whose one- and two-argument constructors both delegate to the three-argument
 * one, passing a null attribute set and a zero default style when those are not given.
 */
package com.syridex.dubbing.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AnimatedListView extends ListView {

	/**
	 * Callbacks for an animation's lifecycle: when it starts, each reported list index change, a
	 * normal end, and a cancellation.
	 */
	public interface AnimationListener {
		void onAnimationStart();

		void onPositionChanged(int index);

		void onAnimationEnd();

		void onAnimationCancel();
	}

	private ValueAnimator animator;
	private AnimationListener listener;
	private int duration;
	private int pendingPosition;

	public AnimatedListView(Context context) {
		this(context, null, 0);
	}

	public AnimatedListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimatedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
