/*
 * A turning-wheel decoration. The roller child is rotated from 0 to -360 over 12000 ms, six room
 * children share one spin Animation of the same 12000 ms length, and a light child fades in over
 * 400 ms. Because both motions last 12000 ms, the rooms' spin and the roller's rotation keep the
 * same period. The rooms' animation is started here with start(); the roller's is started inside
 * the helper.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.syridex.core.util.AnimationHelper;
import com.syridex.keep.R;

public class HimiParkWheelView extends RelativeLayout{

    public HimiParkWheelView(Context context) {
        super(context);
        initView(context);
    }

    public HimiParkWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HimiParkWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The room views are kept only so the shared spin animation can be attached to each of them.
     */
    private View room1;
    private View room2;
    private View room3;
    private View room4;
    private View room5;
    private View room6;

    private View wheelRoller;
    private View wheelLight;


    private void initView(Context context) {
        inflate(context, R.layout.ui_himipark_wheel, this);
        room1 = findViewById(R.id.wheel_room1);
        room2 = findViewById(R.id.wheel_room2);
        room3 = findViewById(R.id.wheel_room3);
        room4 = findViewById(R.id.wheel_room4);
        room5 = findViewById(R.id.wheel_room5);
        room6 = findViewById(R.id.wheel_room6);


        wheelRoller = findViewById(R.id.rl_lunzi);
        wheelLight = findViewById(R.id.wheel_light);
        AnimationHelper.fadeInOn(400,wheelLight);

        // One Animation instance drives all six rooms, so they stay in step; changing its settings
        // changes every room.
        Animation animation2 = AnimationHelper.spin(12000);
        room1.setAnimation(animation2);
        room2.setAnimation(animation2);
        room3.setAnimation(animation2);
        room4.setAnimation(animation2);
        room5.setAnimation(animation2);
        room6.setAnimation(animation2);

        animation2.start();


        // Its duration matches the rooms' spin; changing one without the other lets them drift
        // apart.
        AnimationHelper.rotateCenterOn(0,-360,12000,wheelRoller);


    }






}
