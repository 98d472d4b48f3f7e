/*
 * Renders one step button, switching its icon, number label and light effects by progress state. A
 * normal button picks among three drawable ids given through setResIds: one for state 0, one for
 * state 1 and one for anything else. Once setLast is called, the button uses fixed last-step
 * drawables and rotating, pulsing lights instead. Touches dim the button and record the raw screen
 * point of the latest press for getPoint. A one-shot frame animation can be played on demand, and
 * the icon and light animations are cleared when the view leaves its window.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.file.ScreenUtils;
import com.syridex.keep.KeepResources;

/**
 * 坚持按钮
 */

public class KeepButton extends RelativeLayout {
    private ImageView buttonIcon;
    private TextView numText;
    private ImageView animIcon;
    private View light1, light2;
    /**
     * 当前的进度状态
     */
    private int currentState;

    /**
     * 按钮各状态的图片
     */
    private int resOnState0, resOnState1, resDefault;

    private boolean isLast;
    protected AnimationDrawable frameAnimation;

    /**
     * 按钮按下的位置
     */
    private Point touchPoint;

    public KeepButton(Context context) {
        super(context);
        inflate(context, KeepResources.layout.ui_keep_button, this);
        light1 = findViewById(KeepResources.id.light_1);
        light2 = findViewById(KeepResources.id.light_2);
        buttonIcon = (ImageView) findViewById(KeepResources.id.iv_keep_button);
        animIcon = (ImageView) findViewById(KeepResources.id.iv_anim);
        numText = (TextView) findViewById(KeepResources.id.button_num);
        // The layout's iv_anim must hold an AnimationDrawable or this cast fails. Setting it to
        // one-shot makes startFrameAnimation play the frames once and stop on the last one.
        frameAnimation = (AnimationDrawable) animIcon.getDrawable();
        frameAnimation.setOneShot(true);
        // The whole button is scaled by the shared screen ratio instead of resizing each child.
        float screenSizeRatio = ScreenUtils.sizeRatio;
        setScaleX(screenSizeRatio);
        setScaleY(screenSizeRatio);
    }

    /**
     * 播放灯动画
     */
    private void playLightAnimation(View light) {
        // Fades from transparent to opaque and back every 2 seconds, while spinning a full turn
        // about its center every 4 seconds at constant speed. Both animations run without end.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(rotateAnimation);
        light.setAnimation(animationSet);
        animationSet.start();
    }

    /**
     * The argument order is the state 1 image first, then the state 0 image, then the default
     * image.
     */
    public void setResIds(int on1, int on0, int def) {
        this.resOnState1 = on1;
        this.resOnState0 = on0;
        this.resDefault = def;
    }

    public void setStepState(int state) {
        // Once setLast has run, every state change goes to the last-step visuals and the normal
        // drawables are ignored.
        if(isLast) {
            setLastState(state);
        } else {
            switch (state) {
                case 0:
                    numText.setVisibility(VISIBLE);
                    buttonIcon.setImageResource(resOnState0);
                    break;
                case 1:
                    numText.setVisibility(VISIBLE);
                    buttonIcon.setImageResource(resOnState1);
                    break;
                // Any state other than 0 or 1 shows the default image and hides the number.
                default:
                    buttonIcon.setImageResource(resDefault);
                    numText.setVisibility(GONE);
                    break;
            }
            currentState = state;
        }
    }

    public void setNum(int num) {
        numText.setText(String.valueOf(num));
    }

    /**
     * 播放序列帧动画
     */
    public void startFrameAnimation() {
        animIcon.setVisibility(VISIBLE);
        frameAnimation.start();
    }

    public void setLastState(int state) {
        numText.setVisibility(GONE);
        // State 0 has no break, so it starts both light animations and then runs the state 1 steps
        // as well. State 1 on its own shows the lights without animating them.
        switch (state) {
            case 0:
                playLightAnimation(light1);
                playLightAnimation(light2);
            case 1:
                light1.setVisibility(VISIBLE);
                light2.setVisibility(VISIBLE);
                buttonIcon.setImageResource(KeepResources.drawable.keep_button_last);
                break;
            // Other states show the locked image and leave the lights' visibility as it was.
            default:
                buttonIcon.setImageResource(KeepResources.drawable.keep_button_last_lock);
                break;
        }
        currentState = state;
    }

    public void setLast(int state) {
        isLast = true;
        setLastState(state);
    }

    public Point getPoint() {
        return touchPoint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both first-finger and extra-finger presses record the raw screen position, reusing one
        // Point after the first press. getPoint returns null until that first press.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (touchPoint == null) {
                    touchPoint = new Point(x, y);
                } else {
                    touchPoint.set(x, y);
                }
                // Half alpha marks the pressed state until an up or cancel event restores full
                // opacity.
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                setAlpha(1);
                break;
        }
        // The base handler still runs, so click listeners fire.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animIcon.clearAnimation();
        light2.clearAnimation();
        light1.clearAnimation();
    }
}
