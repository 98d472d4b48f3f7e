/*
 * Shows an animated reward screen with two counter-rotating rings, a chain of fading stars and a
 * sound. Five fade animations are linked so that each one's end starts the next: star 1, 2, 5, 3,
 * 4 and back to 1, looping while the screen lives. Retry finishes this screen and relaunches the
 * activity named in extra_name with the same extra_data. Menu only finishes. The sound path field
 * ties playback in initViews to its release in onDestroy.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.syridex.core.R;
import com.syridex.core.anim.AnimationListenerAdapter;
import com.syridex.core.audio.SoundManager;

/**
*   岛屿奖励结果界面
 */
public class IslandResultActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The same path is used for playMusic and releaseMusic, so both calls address the same sound.
     */
    private final String soundPath = "sound/wow.mp3";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            inflateContent(R.layout.phonics_activity_result);
            initViews();
    }


    private void initViews() {
            findView(R.id.phonics_iv_retry).setOnClickListener(this);
            findView(R.id.phonics_iv_menu).setOnClickListener(this);

            // -1 and 1 give opposite directions: ring 1 turns from 0 to -360 degrees and ring 3
            // from 0 to 360.
            findView(R.id.phonics_iv_ring_1).startAnimation(createRotateAnimation(-1));
            findView(R.id.phonics_iv_ring_3).startAnimation(createRotateAnimation(1));

            // The arguments are fade duration, then start delay, both in ms. For example,
            // animationOne waits 1000 ms, fades out over 800 ms and back in over 800 ms.
            final Animation animationOne = createFadeAnimation(800, 1000);
            final Animation animationTwo = createFadeAnimation(2000, 1000);
            // animationThree is started only by animationFive's end listener, never directly.
            final Animation animationThree = createFadeAnimation(1500, 1500);
            final Animation animationFour = createFadeAnimation(800, 800);
            final Animation animationFive = createFadeAnimation(1000, 1200);

            findView(R.id.phonics_iv_star_1).startAnimation(animationOne);
            animationOne.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    findView(R.id.phonics_iv_star_2).startAnimation(animationTwo);
                }
            });

            animationTwo.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    findView(R.id.phonics_iv_star_5).startAnimation(animationFive);
                }
            });

            animationThree.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    findView(R.id.phonics_iv_star_4).startAnimation(animationFour);
                }
            });

            animationFour.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Closes the loop back to the first star, so the chain never stops on its own.
                    findView(R.id.phonics_iv_star_1).startAnimation(animationOne);
                }
            });

            animationFive.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    findView(R.id.phonics_iv_star_3).startAnimation(animationThree);
                }
            });

            SoundManager.getInstance().playMusic(soundPath, false);
    }

    private Animation createRotateAnimation(int rotate) {
            // Pivots at the view's centre, 0.5 of its own width and height.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360 * rotate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            // 旋转周期
            rotateAnimation.setDuration(8000);
            // Linear timing keeps the speed constant across repeats: one full turn every 8000 ms.
            rotateAnimation.setInterpolator(new LinearInterpolator());

            return rotateAnimation;
    }

    private Animation createFadeAnimation(int duration, int startOffset) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(duration);
            // One reverse repeat makes each run fade out and then back in, ending fully visible.
            alphaAnimation.setRepeatCount(1);
            alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnimation.setStartOffset(startOffset);

            return alphaAnimation;
    }

    @Override
    public void onClick(View v) {
            int viewId = v.getId();
            if (R.id.phonics_iv_retry == viewId) {
                // This screen closes in both branches. Without extra_name, retry behaves like menu
                // and only closes.
                finish();
                String name = getIntent().getStringExtra("extra_name");
                if (!TextUtils.isEmpty(name)) {
                    Intent intent = new Intent();
                    intent.setClassName(getApplicationContext(), name);
                    // The cast selects the Parcelable overload of putExtra, so the received
                    // payload is passed on to the relaunched screen.
                    intent.putExtra("extra_data", (Parcelable) getIntent().getParcelableExtra("extra_data"));
                    startActivity(intent);
                }
            } else if (R.id.phonics_iv_menu == viewId) {
                finish();
            }
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
            // Releases the sound started in initViews when the screen goes away.
            SoundManager.getInstance().releaseMusic(soundPath);
    }

}
