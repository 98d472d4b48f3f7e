/*
 * A ViewPager with two switches. One turns off touch paging entirely. The other makes
 * setCurrentItem jump straight to a page instead of scrolling there smoothly.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 描述:可滑动ViewPager
 */
public class BaseViewPager extends ViewPager {
    private boolean noScroll = false;
    private boolean canJumpScroll = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setCanJumpScroll(boolean canJumpScroll) {
        this.canJumpScroll = canJumpScroll;
    }

    /**
     * While canJumpScroll is true (the default), the one-argument super call keeps the ViewPager's
     * smooth scroll; when false, the page changes without animation.
     */
    @Override
    public void setCurrentItem(int item) {
        if (canJumpScroll) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false from both touch hooks means the pager neither steals gestures from its
        // children nor pages on a drag. Pages can still change through setCurrentItem.
        return noScroll ? false : super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return noScroll ? false : super.onInterceptTouchEvent(event);

    }


}
