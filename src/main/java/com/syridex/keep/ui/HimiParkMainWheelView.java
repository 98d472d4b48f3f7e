/*
 * Decorative view that rocks four frame children back and forth. Two rotations are built from
 * mirrored arguments, (-30, 30) and (30, -30), each lasting 2000 ms. Frames 1 and 3 share the
 * first and frames 2 and 4 the second, so neighbouring frames always swing in opposite directions
 * while staying in step.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.syridex.core.util.AnimationHelper;
import com.syridex.keep.R;

public class HimiParkMainWheelView extends RelativeLayout{

    public HimiParkMainWheelView(Context context) {
        super(context);
        initView(context);
    }

    public HimiParkMainWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HimiParkMainWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    private View frame1;
    private View frame2;
    private View frame3;
    private View frame4;

    private void initView(Context context) {
        inflate(context, R.layout.ui_himipark_main_wheel, this);
        // Lets the swinging frames draw past this view's edges instead of being cut off.
        this.setClipChildren(false);
        frame1 = findViewById(R.id.kuang1);
        frame2 = findViewById(R.id.kuang2);
        frame3 = findViewById(R.id.kuang3);
        frame4 = findViewById(R.id.kuang4);

        Animation animation1 = AnimationHelper.rotatePivotWithInterpolator(-30,30,0.5f,0.0f, 2000,false);
        Animation animation2 = AnimationHelper.rotatePivotWithInterpolator(30,-30,0.5f,0.0f, 2000,false);
        // REVERSE makes each repetition play backwards so the swing returns smoothly. It only has
        // an effect if the helper gives the animation a repeat count.
        animation1.setRepeatMode(Animation.REVERSE);
        animation2.setRepeatMode(Animation.REVERSE);

        frame1.setAnimation(animation1);
        frame2.setAnimation(animation2);
        frame3.setAnimation(animation1);
        frame4.setAnimation(animation2);

        animation1.start();
        animation2.start();
    }

}
