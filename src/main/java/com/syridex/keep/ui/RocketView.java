/*
 * Shows a small rocket whose fire image is scaled between 1 and 1.3 through
 * AnimationHelper.scaleOn; all three constructors run the same setup.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.syridex.core.util.AnimationHelper;
import com.syridex.keep.KeepResources;

/**
 * 小火箭
 */

public class RocketView extends RelativeLayout {
    public RocketView(Context context) {
        super(context);
        initViews(context);
    }

    public RocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RocketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Lets the enlarged fire draw past this view's edges.
        setClipChildren(false);
        inflate(context, KeepResources.layout.ui_space_rocket, this);
        AnimationHelper.scaleOn(1f, 1.3f, 300, findViewById(KeepResources.id.rocket_fire));
    }
}
