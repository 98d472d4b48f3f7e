/*
 * Floats a balloon image across its parent. launch picks one of five balloon drawables at random,
 * then builds and starts a combined horizontal, vertical and shrinking animation. The direction,
 * distance, duration and start delay of that animation are all random. The view starts invisible,
 * and the caller supplies the animation listener. That listener must be set before launch, because
 * each run attaches whatever listener is current at that moment.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.syridex.core.util.AnimationHelper;
import com.syridex.keep.KeepResources;

import java.util.Random;

public class BalloonView extends ImageView {
    private int xOffset;
    private int yOffset;

    public BalloonView(Context context, int yOffset, int xOffset) {
        super(context);
        setVisibility(INVISIBLE);
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    private Random random = new Random();

    public void launch() {
        // Drops any animation left from an earlier launch, so a repeated call restarts cleanly
        // instead of stacking runs.
        clearAnimation();
        setImageResource(getBallonResId());
        startFloat();
    }

    private void startFloat() {
        // 随机决定向左还是向右飘
        int signal = random.nextInt(2) == 0 ? -1 : 1;
        // The size of the move is 400 to 599 and its side comes from signal; for example, signal
        // -1 and nextInt 150 give -550.
        int distance = signal * (random.nextInt(200) + 400);
        // nextFloat is always below 1, so the duration falls between 10000 and 10999.
        int time = (int) (10000 + random.nextFloat() * 1000);

        // Each part waits a random start delay of 0 to 4999 and shrinks the balloon to half size.
        Animation animation = createFloatAnimation(distance, time, 0.5f, (int) (random.nextFloat() * 5000));
        animation.setAnimationListener(listener);
        setAnimation(animation);
        animation.start();
    }

    private Animation.AnimationListener listener;
    public void setListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    private int getBallonResId() {
        int resId;
        // nextInt(5) yields 0 to 4, and 0 lands in default, so each of the five drawables is
        // equally likely.
        switch (random.nextInt(5)) {
            case 1:
                resId = KeepResources.drawable.skycity_balloon2;
                break;
            case 2:
                resId = KeepResources.drawable.skycity_balloon3;
                break;
            case 3:
                resId = KeepResources.drawable.skycity_balloon4;
                break;
            case 4:
                resId = KeepResources.drawable.skycity_balloon5;
                break;
            default:
                resId = KeepResources.drawable.skycity_balloon1;
                break;
        }
        return resId;
    }

    private Animation createFloatAnimation(int distance, int duration, float scale, int startTime) {
        Animation hAnimation = AnimationHelper.slideX(0, distance, duration);
        hAnimation.setStartOffset(startTime);
        // A repeat count of 1 plays each part twice, restarting from the beginning. All three
        // parts share the same offset and duration, so they stay in step.
        hAnimation.setRepeatCount(1);
        hAnimation.setRepeatMode(Animation.RESTART);

        Animation vAnimation = AnimationHelper.slideY(xOffset + 800, -800, duration);
        vAnimation.setStartOffset(startTime);
        vAnimation.setRepeatCount(1);
        vAnimation.setRepeatMode(Animation.RESTART);
        vAnimation.setInterpolator(new LinearInterpolator());

        Animation scaleAnimation = AnimationHelper.scale(1f, scale, duration);
        scaleAnimation.setStartOffset(startTime);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.RESTART);

        // Passing false keeps each child's own interpolator, so only the vertical slide is forced
        // to be linear.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(hAnimation);
        set.addAnimation(vAnimation);
        set.addAnimation(scaleAnimation);
        return set;
    }
}
