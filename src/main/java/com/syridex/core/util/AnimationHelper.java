package com.syridex.core.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.syridex.core.anim.AnimationListenerAdapter;

/**
 * 动画帮助类。
 * 
 */
public class AnimationHelper {
    /**
     * 让控件在屏幕x轴循环运动。
     * 
     * @param from
     *            起点位置。
     * @param to
     *            终点位置。
     * @param duration
     *            持续时间。
     */
    public static Animation slideX(int from, int to, int duration) {
        // Uses a linear interpolator, so the speed stays constant and there is no easing at either
        // end.
        return slideXWithInterpolator(from, to, duration, true);
    }

    /**
     * 让控件在屏幕x轴循环运动，并且在每一次掉头的时候翻转一次。
     * 
     * @param from
     *            起点位置。
     * @param to
     *            终点位置。
     * @param duration
     *            持续时间。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation slideXOn(int from, int to, int duration,
            final View view) {
        // The true here is isLinear. The flip on each turn always comes from slideXOnWithFlip.
        return slideXOnWithFlip(from, to, duration, view, true);
    }

    /**
     * 让控件在屏幕x轴循环运动。
     * 
     * @param from
     *            起点位置。
     * @param to
     *            终点位置。
     * @param duration
     *            持续时间。
     * @param isLinear
     *            是否匀速。
     */
    public static Animation slideXWithInterpolator(int from, int to,
            int duration, boolean isLinear) {
        Animation animation = null;
        // Integer values are absolute pixel offsets from the view's laid-out position. Y stays at
        // 0.
        animation = new TranslateAnimation(from, to, 0, 0);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        // REVERSE makes each repeat run backwards, so one leg from→to takes duration and the next
        // leg runs to→from.
        animation.setRepeatMode(Animation.REVERSE);
        if (isLinear) {
            animation.setInterpolator(new LinearInterpolator());
        }
        return animation;
    }

    /**
     * 让控件在屏幕x轴循环运动，并在每次掉头的时候翻转控件。
     * 
     * @param from
     *            起点位置。
     * @param to
     *            终点位置。
     * @param duration
     *            持续时间。
     * @param isLinear
     *            是否匀速。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation slideXOnWithFlip(int from, int to, int duration,
            final View view, boolean isLinear) {
        Animation a = slideXWithInterpolator(from, to, duration, isLinear);
        a.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationRepeat(Animation animation) {
                super.onAnimationRepeat(animation);
                float deg = 180;
                // onAnimationRepeat fires at each turn. Adding 180 mod 360 switches the facing,
                // for example 0→180, then 180→360%360=0.
                float degree = (view.getRotationY() + deg) % 360;
                view.setRotationY(degree);
            }
        });
        // setAnimation alone does not start the animation. start() makes it begin on the next
        // drawn frame.
        view.setAnimation(a);
        a.start();
        return a;
    }

    /**
     * 让控件在屏幕y轴循环运动。
     * 
     * @param from
     *            起点位置。
     * @param to
     *            终点位置。
     * @param duration
     *            持续时间。
     */
    public static Animation slideY(int from, int to, int duration) {
        Animation animation = null;
        // No interpolator is set, so Animation falls back to accelerate-decelerate easing at each
        // end.
        animation = new TranslateAnimation(0, 0, from, to);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * 让控件在屏幕y轴循环运动。
     * 
     * @param from
     *            起点位置。
     * @param to
     *            终点位置。
     * @param duration
     *            持续时间。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation slideYOn(int from, int to, int duration,
            final View view) {
        Animation a = slideY(from, to, duration);
        view.setAnimation(a);
        a.start();
        return a;
    }

    /**
     * 将控件循环淡入淡出。
     * 
     * @param duration
     *            持续时间。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation fadeInOn(int duration, View view) {
        Animation a = fadeIn(duration);
        view.setAnimation(a);
        a.start();
        return a;
    }

    /**
     * 将控件循环淡入淡出。
     * 
     * @param duration
     *            持续时间。
     */
    public static Animation fadeIn(int duration) {
        // Repeats forever in reverse, so it fades in and then back out; it does not stop at
        // opaque.
        Animation a = new AlphaAnimation(0, 1);
        a.setDuration(duration);
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.REVERSE);
        return a;
    }

    /**
     * 让控件原地从0度转一圈到360度。
     * 
     * @param duration
     *            持续时间。
     */
    public static Animation spin(int duration) {
        return rotateCenter(0, 360, duration);
    }

    /**
     * 让控件原地从0度转一圈到360度。
     * 
     * @param duration
     *            持续时间。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation spinOn(int duration, View view) {
        return rotateCenterOn(0, 360, duration, view);
    }

    /**
     * 让控件原地旋转。
     * 
     * @param from
     *            开始角度。
     * @param end
     *            结束角度。
     * @param duration
     *            持续时间。
     */
    public static Animation rotateCenter(int from, int end, int duration) {
        // Pivot factors of 0.5 place the center of rotation at the middle of the view.
        return rotatePivot(from, end, 0.5f, 0.5f, duration);
    }

    /**
     * 让控件原地旋转。
     * 
     * @param from
     *            开始角度。
     * @param end
     *            结束角度。
     * @param duration
     *            持续时间。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation rotateCenterOn(int from, int end, int duration,
            View view) {
        Animation a = rotateCenter(from, end, duration);
        view.setAnimation(a);
        a.start();
        return a;
    }

    /**
     * 让控件绕指定点旋转。
     * 
     * @param from
     *            开始角度。
     * @param end
     *            结束角度。
     * @param pivotXFactor
     *            旋转中心位置x百分比（相对控件）。
     * @param pivotYFactor
     *            旋转中心位置y百分比（相对控件）。
     * @param duration
     *            持续时间。
     */
    public static Animation rotatePivot(int from, int end, float pivotXFactor,
            float pivotYFactor, int duration) {
        return rotatePivotWithInterpolator(from, end, pivotXFactor,
                pivotYFactor, duration, true);
    }

    /**
     * 让控件绕指定点旋转。
     * 
     * @param from
     *            开始角度。
     * @param end
     *            结束角度。
     * @param pivotXFactor
     *            旋转中心位置x百分比（相对控件）。
     * @param pivotYFactor
     *            旋转中心位置y百分比（相对控件）。
     * @param duration
     *            持续时间。
     * @param isLinear
     *            是否匀速。
     */
    public static Animation rotatePivotWithInterpolator(int from, int end,
            float pivotXFactor, float pivotYFactor, int duration,
            boolean isLinear) {
        Animation anim = new RotateAnimation(from, end,
                Animation.RELATIVE_TO_SELF, pivotXFactor,
                Animation.RELATIVE_TO_SELF, pivotYFactor);
        anim.setDuration(duration);
        // Repeat mode stays at the default RESTART, so each cycle jumps back to from. For 0→360
        // the jump cannot be seen.
        anim.setRepeatCount(Animation.INFINITE);
        if (isLinear) {
            anim.setInterpolator(new LinearInterpolator());
        }
        return anim;
    }

    /**
     * 让控件绕指定点往复旋转。
     * 
     * @param from
     *            开始角度。
     * @param end
     *            结束角度。
     * @param pivotXFactor
     *            旋转中心位置x百分比（相对控件）。
     * @param pivotYFactor
     *            旋转中心位置y百分比（相对控件）。
     * @param duration
     *            持续时间。
     * @param isLinear
     *            是否匀速。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation rotatePivotOn(int from, int end,
            float pivotXFactor, float pivotYFactor, int duration,
            boolean isLinear, View view) {
        Animation anim = rotatePivotWithInterpolator(from, end, pivotXFactor,
                pivotYFactor, duration, isLinear);
        // REVERSE turns the spin into a back-and-forth swing between from and end.
        anim.setRepeatMode(Animation.REVERSE);
        view.setAnimation(anim);
        anim.start();
        return anim;
    }

    /**
     * 在x, y同步缩放控件。
     * 
     * @param fromX
     *            开始时的比例。
     * @param toX
     *            结束时的比例。
     * @param duration
     *            持续时间。
     */
    public static Animation scale(float fromX, float toX, int duration) {
        return scaleXY(fromX, toX, fromX, toX, duration);
    }

    /**
     * 在x, y轴同时缩放控件。
     * 
     * @param fromX
     *            开始时x轴的比例。
     * @param toX
     *            结束时x轴的比例。
     * @param fromY
     *            开始时y轴的比例。
     * @param toY
     *            结束时y轴的比例。
     * @param duration
     *            持续时间。
     */
    public static Animation scaleXY(float fromX, float toX, float fromY,
            float toY, int duration) {
        // Scales about the view's center, and REVERSE makes it pulse between the two scales.
        ScaleAnimation scaleAnim = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setDuration(duration);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        return scaleAnim;
    }

    /**
     * 在x, y同步缩放控件。
     * 
     * @param fromX
     *            开始时的比例。
     * @param toX
     *            结束时的比例。
     * @param duration
     *            持续时间。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation scaleOn(float fromX, float toX, int duration,
            View view) {
        return scaleXYOn(fromX, toX, fromX, toX, duration, view);
    }

    /**
     * 在x, y轴同时缩放控件。
     * 
     * @param fromX
     *            开始时x轴的比例。
     * @param toX
     *            结束时x轴的比例。
     * @param fromY
     *            开始时y轴的比例。
     * @param toY
     *            结束时y轴的比例。
     * @param duration
     *            持续时间。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation scaleXYOn(float fromX, float toX, float fromY,
            float toY, int duration, View view) {
        Animation scaleAnim = scaleXY(fromX, toX, fromY, toY, duration);
        view.setAnimation(scaleAnim);
        scaleAnim.start();
        return scaleAnim;
    }

    /**
     * 让控件在屏幕x, y轴循环运动，并在x轴每次掉头时翻转。
     * 
     * @param fromX
     *            x轴起点位置。
     * @param toX
     *            x轴终点位置。
     * @param durationX
     *            x轴持续时间。
     * @param fromY
     *            y轴起点位置。
     * @param toY
     *            y轴终点位置。
     * @param durationY
     *            y轴持续时间。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation slideAndFlip(int fromX, int toX, int durationX,
            int fromY, int toY, int durationY, final View view) {
        Animation a1 = slideX(fromX, toX, durationX);
        a1.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                super.onAnimationRepeat(animation);
                float deg = 180;
                float degree = (view.getRotationY() + deg) % 360;
                view.setRotationY(degree);
            }
        });
        Animation a2 = slideY(fromY, toY, durationY);
        // false lets each child keep its own interpolator, so x stays linear and y keeps the
        // default easing.
        AnimationSet animSet = new AnimationSet(false);
        animSet.setRepeatCount(Animation.INFINITE);
        animSet.addAnimation(a1);
        animSet.addAnimation(a2);
        view.setAnimation(animSet);
        animSet.start();
        return animSet;
    }

    /**
     * 让控件在屏幕x轴从起点到终点循环运动，并在每次到达终点前淡出。
     * 
     * @param from
     *            x轴起点位置。
     * @param to
     *            x轴终点位置。
     * @param duration
     *            运动持续时间。
     * @param fadeDuration
     *            淡出持续时间。
     * @param view
     *            要进行动画的控件。
     */
    public static Animation slideAndFade(int from, int to, int duration,
            int fadeDuration, View view) {
        Animation a = slideXWithInterpolator(from, to, duration, false);
        // RESTART makes the view jump back to from each cycle instead of sliding back.
        a.setRepeatMode(Animation.RESTART);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(fadeDuration);
        fadeOut.setRepeatCount(Animation.INFINITE);
        // The offset puts the first fade in the last part of the first slide. For example,
        // duration 3000 and fadeDuration 500 fade from 2500 to 3000 ms. fadeDuration must not
        // exceed duration.
        fadeOut.setStartOffset(duration - fadeDuration);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(a);
        animSet.addAnimation(fadeOut);

        view.setAnimation(animSet);
        animSet.start();
        return animSet;
    }

}
