/*
 * A HorizontalScrollView whose touch handling is passed straight to the parent class, so it
 * scrolls exactly like the base view.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class StepHorizontalScrollView extends HorizontalScrollView {

    private StepView stepView;


    public StepHorizontalScrollView(Context context) {
        super(context);
    }

    public StepHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the parent's result, so whether a touch is consumed is decided entirely by
     * HorizontalScrollView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
