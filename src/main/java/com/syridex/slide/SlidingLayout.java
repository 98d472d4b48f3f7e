/*
 * Lets the user drag the first child to the right through a ViewDragHelper; on release the child
 * slides back to 0 or all the way off to the width. A drag is taken over only when the finger goes
 * down near the left edge. Each move repaints and reports the offset to the listener,
 * computeScroll runs the settle animation frame by frame, and dispatchDraw paints the shadow next
 * to the panel.
 */
package com.syridex.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Its first child (the panel) can be dragged to the right. The listener gets the offset as a
 * fraction of the width; 1 means the panel has left the screen.
 */
public class SlidingLayout extends FrameLayout {

    public interface SlidingListener {
        void onSlide(View panel, float slideOffset);
    }

    private final ViewDragHelper dragHelper;
    private SlidingListener slidingListener;
    private Drawable shadow;
    private int edgeSize;

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only child 0 can be captured; the other children never move.
                return child == getChildAt(0);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left within 0 and the width: -30 becomes 0, and with a width of 1080, 1200
                // becomes 1080.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                invalidate();
                // The width check avoids dividing by zero before layout; left 540 of width 1080
                // reports 0.5.
                if (slidingListener != null && getWidth() > 0) {
                    slidingListener.onSlide(changedView, (float) left / getWidth());
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any rightward fling, or letting go past the middle, sends the panel off screen.
                // With width 1080, left 600 and no velocity settles at 1080; left 400 with a
                // leftward fling settles at 0.
                int left = xvel > 0 || releasedChild.getLeft() > getWidth() / 2 ? getWidth() : 0;
                dragHelper.settleCapturedViewAt(left, 0);
                invalidate();
            }
        });
    }

    public void setSlidingListener(SlidingListener listener) {
        slidingListener = listener;
    }

    public void setShadowResource(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * Drags start only this many pixels from the left edge.
     */
    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void onFinish() {
        dragHelper.abort();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down farther than edgeSize pixels from the left is left to the children.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() > edgeSize) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the settling panel one step and asks for another frame until it is in
        // place.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View panel = getChildAt(0);
        if (shadow != null && panel != null && panel.getLeft() > 0) {
            // The shadow is as wide as its intrinsic width and as tall as the panel, and ends at
            // the panel's left edge; it is drawn before the children, so it lies beneath them.
            shadow.setBounds(panel.getLeft() - shadow.getIntrinsicWidth(), panel.getTop(), panel.getLeft(), panel.getBottom());
            shadow.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
