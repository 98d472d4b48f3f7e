/*
 * Shows a result screen: a scaling figure, two rings turning in opposite directions, and five
 * stars that fade out and back in one after another in an endless loop, while a one-shot sound
 * plays. Tapping the play button finishes the activity. finish then posts a CountEvent with the
 * task_id extra when it is non-zero, and onDestroy releases the sound.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.syridex.core.R2;
import com.syridex.core.anim.AnimationListenerAdapter;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.AnimationHelper;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.CountEvent;

public class CommonKeepResultActivity extends BaseActivity implements View.OnClickListener {

    private View playButton;
    private final String soundPath = "sound/wow.mp3";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R2.layout.activity_keep_task_result);
        this.initAnimations();
    }

    private void initAnimations() {
        playButton = findView(R2.id.iv_play);
        playButton.setOnClickListener(this);
        // Applies a repeating scale effect to the central figure, using AnimationHelper's
        // scaleXYOn with these factors and a 1000 duration.
        AnimationHelper.scaleXYOn(1.0F, 0.98F, 1.0F, 1.05F, 1000, findViewById(R2.id.iv_himi));
        findView(R2.id.phonics_iv_ring_1).startAnimation(this.createSpinAnimation(-1));
        findView(R2.id.phonics_iv_ring_3).startAnimation(this.createSpinAnimation(1));
        // The star animations form a ring: star 1, then 2, 5, 3, 4, and back to 1. Only fade1 is
        // started directly; each end listener starts the next, so the loop never stops while the
        // views animate.
        final Animation fade1 = this.createFadeAnimation(500 + 300, 1000);
        final Animation fade2 = this.createFadeAnimation(1000 + 1000, 1000);
        final Animation fade3 = this.createFadeAnimation(1000 + 500, 1500);
        final Animation fade4 = this.createFadeAnimation(300 + 500, 800);
        final Animation fade5 = this.createFadeAnimation(400 + 600, 1200);
        findView(R2.id.phonics_iv_star_1).startAnimation(fade1);
        fade1.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R2.id.phonics_iv_star_2).startAnimation(fade2);
            }
        });
        fade2.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R2.id.phonics_iv_star_5).startAnimation(fade5);
            }
        });
        fade3.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R2.id.phonics_iv_star_4).startAnimation(fade4);
            }
        });
        fade4.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R2.id.phonics_iv_star_1).startAnimation(fade1);
            }
        });
        fade5.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R2.id.phonics_iv_star_3).startAnimation(fade3);
            }
        });

        SoundManager.getInstance().playMusic(soundPath, false);
    }

    /**
     * A direction of 1 turns clockwise and -1 anticlockwise. Each runs one full turn per 8 seconds
     * around the view's centre, repeating forever.
     */
    private Animation createSpinAnimation(int direction) {
        final Animation rotateAnimation = new RotateAnimation(0f, 360f * direction,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(8000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    /**
     * Runs one fade-out and one reversed fade-in after the start offset. For fade1 (duration 800,
     * offset 1000), the star waits 1000 ms, fades out over 800 ms and back in over 800 ms, so its
     * listener fires after about 2600 ms.
     */
    private Animation createFadeAnimation(final int duration, final int offset) {
        final Animation fade = new AlphaAnimation(1.0F, 0.0F);
        fade.setDuration(duration);
        fade.setRepeatCount(1);
        fade.setRepeatMode(Animation.REVERSE);
        fade.setInterpolator(new AccelerateDecelerateInterpolator());
        fade.setStartOffset(offset);
        return fade;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R2.id.iv_play == id) {
            this.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // A default of 0 means no task id was passed, and no CountEvent is posted.
        int taskId = this.getIntent().getIntExtra("task_id", 0);
        if (taskId != 0) {
            RxUtils.post(new CountEvent(taskId));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the same sound path that initAnimations started.
        SoundManager.getInstance().releaseMusic(soundPath);
    }
}
