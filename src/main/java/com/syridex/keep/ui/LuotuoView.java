/*
 * Shows a desert scene. Every constructor inflates the same layout and starts one looping animated
 * image on both the left and right image views, both from the same raw resource.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.util.ImageLoader;
import com.syridex.keep.KeepResources;

/**
 * 沙漠
 */

public class LuotuoView extends RelativeLayout {
    public LuotuoView(Context context) {
        super(context);
        initViews(context);
    }

    public LuotuoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LuotuoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = 21)
    public LuotuoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Lets the animated children draw outside this view's bounds.
        setClipChildren(false);
        inflate(context, KeepResources.layout.ui_keep_luotuo, this);
        ImageLoader.loadLoopingAnimation(
                (SimpleDraweeView) findViewById(KeepResources.id.luoluo_left), KeepResources.raw.desert_luotuo);
        ImageLoader.loadLoopingAnimation(
                (SimpleDraweeView) findViewById(KeepResources.id.luoluo_right), KeepResources.raw.desert_luotuo);
    }
}
