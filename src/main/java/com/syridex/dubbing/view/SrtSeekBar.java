/*
 * A display-only seek bar: onTouchEvent returns false for every event, so touches are neither
 * consumed nor turned into thumb drags, and progress changes only from code. The two-argument
 * constructor uses the AppCompat seekBarStyle attribute.
 */
package com.syridex.dubbing.view;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @Description 禁止交互的进度条
 */

public class SrtSeekBar extends AppCompatSeekBar {

    public SrtSeekBar(Context context) {
        this(context, null);
    }

    public SrtSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public SrtSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
