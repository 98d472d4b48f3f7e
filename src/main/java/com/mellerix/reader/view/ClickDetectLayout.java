/*
 * Lets a horizontal row report a tap as a click even when a child, such as a web view, handles the
 * touch. onInterceptTouchEvent watches each gesture on its way to the children without taking it:
 * a down records the start point, a move beyond the slop marks a drag, and an up with no drag
 * calls performClick.
 */
package com.mellerix.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ClickDetectLayout extends LinearLayout {

    private final float touchSlop;
    private float downX, downY;
    private boolean moved;

    public ClickDetectLayout(Context context) {
        super(context);
        // The slop is 20 dp converted to pixels; e.g. density 2.0 gives 40 px.
        touchSlop = 20 * getResources().getDisplayMetrics().density;
    }

    public ClickDetectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = 20 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX =  ev.getX();
                downY =  ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop
                        || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }

        // Defers to LinearLayout's default, which normally does not intercept, so children still
        // receive the full gesture.
        return super.onInterceptTouchEvent(ev);

    }
}
