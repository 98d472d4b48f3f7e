/*
 * Shows playback controls for the current audio episode above the keyguard. onCreate reads the
 * play state and an AudioBinder from the launching intent and finishes at once if there is no
 * binder. Otherwise it builds the views, fills in the episode and subscribes to
 * PlaybackChangeEvent on RxBus so each event refreshes the screen. Clicks go to the binder's next,
 * previous, pause and resume methods. A self-reposting handler task sweeps a five-character
 * brightness wave across the "slide to unlock" text, and finish and onDestroy stop that task, the
 * rotation and the subscription.
 */
package com.syridex.lcx.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.core.audio.AudioBinder;
import com.syridex.core.audio.LCXEpisode;
import com.syridex.core.util.ImageLoader;
import com.syridex.lcx.R;
import com.syridex.event.RxBus;
import com.syridex.rx.event.PlaybackChangeEvent;
import com.syridex.slide.SlideActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Random;

public class ScreenLockActivity extends SlideActivity implements View.OnClickListener {

    /**
     * Built in startRotation but started only by updatePlayback(true), and only when there is a
     * current episode; the play button pauses and resumes it.
     */
    private ObjectAnimator rotateAnimator;
    private View voiceView;
    // 1 = playing, 2 = paused
    private int state;
    private AudioBinder binder;
    private Disposable subscription;
    private ImageView playPicView;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playButton;
    private TextView episodeNameView;
    private TextView slideUnlockText;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the activity;
     * highlightTask therefore runs on the UI thread.
     */
    private Handler handler = new Handler();
    private String slideText;
    private int textLength;
    /**
     * Guards startScrolling against posting a second highlightTask chain, which would double the
     * sweep speed.
     */
    boolean scrolling = false;
    /**
     * Starts at -4 so the wave enters from the left: on the first frame only the level-5
     * character, index 0, is lit.
     */
    private int highlightIndex = -4;

    /**
     * Each run colors up to five consecutive characters, from highlightIndex to highlightIndex +
     * 4, with levels 1 to 5 (dim, medium, bright, medium, dim); each bounds check drops the
     * characters that fall outside the text. Example with 10 characters at highlightIndex -2:
     * levels 1 and 2 are skipped, level 3 colors index 0, level 4 index 1 and level 5 index 2.
     */
    Runnable highlightTask = new Runnable() {
        @Override
        public void run() {
            // The reset comes before drawing, so one sweep runs from -4 to textLength - 1; with 10
            // characters that is 14 frames, or 5.6 s at 400 ms each.
            if (highlightIndex == textLength) {
                highlightIndex = -4;
            }

            // A fresh SpannableString on each frame means spans from the previous frame never
            // accumulate.
            SpannableString spanString = new SpannableString(slideText);
            if(highlightIndex >= 0 && highlightIndex < textLength + 0){
                ForegroundColorSpan span = new ForegroundColorSpan(colorForLevel(1));
                spanString.setSpan(span, highlightIndex + 0, highlightIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(highlightIndex >= -1 && highlightIndex < textLength - 1){
                ForegroundColorSpan span = new ForegroundColorSpan(colorForLevel(2));
                spanString.setSpan(span, highlightIndex + 1, highlightIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(highlightIndex >= -2 && highlightIndex < textLength - 2){
                ForegroundColorSpan span = new ForegroundColorSpan(colorForLevel(3));
                spanString.setSpan(span, highlightIndex + 2, highlightIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(highlightIndex >= -3 && highlightIndex < textLength - 3){
                ForegroundColorSpan span = new ForegroundColorSpan(colorForLevel(4));
                spanString.setSpan(span, highlightIndex + 3, highlightIndex + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(highlightIndex >= -4 && highlightIndex < textLength - 4){
                ForegroundColorSpan span = new ForegroundColorSpan(colorForLevel(5));
                spanString.setSpan(span, highlightIndex + 4, highlightIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            slideUnlockText.setText(spanString);


            highlightIndex++;
            // Reposts itself forever; only stopScrolling or removeCallbacksAndMessages ends the
            // chain.
            handler.postDelayed(this, 400);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the activity appear above the lock screen and dismisses a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_screen_lock);
        // Defaults to 1 (playing) when the extra is absent.
        state = getIntent().getIntExtra("state", 1);
        binder = (AudioBinder) getIntent().getSerializableExtra("binder");

        if(binder == null){
            // Calls the base finish, not the override, because the override uses rotateAnimator
            // and voiceView, which are still null here; onDestroy still runs later and unsubscribe
            // tolerates the null subscription.
            super.finish();
        }
        else{
            initViews();
            // True only here, so the rotation starts once; event refreshes pass false and do not
            // restart it from 0 degrees.
            updatePlayback(true);
            subscription =  RxBus.getInstance().toObservable(PlaybackChangeEvent.class).subscribe(new Consumer<PlaybackChangeEvent>() {
                @Override
                public void accept(PlaybackChangeEvent e) throws Exception {
                    refreshOnEvent();
                }
            });
        }
    }


    /**
     * Must run before updatePlayback, which starts rotateAnimator. slideText and textLength are
     * set before startScrolling posts the task that reads them.
     */
    private void initViews(){
        voiceView = findViewById(R.id.rl_voice);
        slideUnlockText = (TextView) findViewById(R.id.tv_slide_unlock);
        episodeNameView = (TextView) findViewById(R.id.eposide_name);
        playPicView = (ImageView) findViewById(R.id.play_pic);

        prevButton = (ImageView) findViewById(R.id.btn_pre);
        nextButton = (ImageView) findViewById(R.id.btn_next);
        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.btn_pre).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        slideText = getResources().getString(R.string.slide_to_unlock);
        textLength = slideText.length();

        startRotation();
        startScrolling();
    }

    /**
     * One full turn every 10 s at a constant speed, repeating indefinitely.
     */
    private void startRotation(){
        rotateAnimator = ObjectAnimator.ofFloat(voiceView, "rotation", 0.0f, 360f);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(10000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }


    @Override
    public void onClick(View view) {
        int vid = view.getId();

        if (vid == R.id.btn_next) {
            binder.next();
        }
        else if (vid == R.id.btn_pre) {
            binder.previous();
        }
        else if(vid == R.id.btn_play){
            // Flips state between 1 and 2 and keeps the icon, the rotation and the binder in step;
            // any other state value is ignored.
            switch (state){
                case 1:
                    state = 2;
                    // Animator.pause and resume exist only from API 19, so on older devices the
                    // artwork keeps spinning while playback is paused.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        rotateAnimator.pause();
                    }
                    playButton.setImageResource(R.drawable.screen_play);
                    binder.pause();
                    break;
                case 2:
                    state = 1;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        rotateAnimator.resume();
                    }
                    playButton.setImageResource(R.drawable.screen_stop);
                    binder.resume();
                    break;
            }
        }
    }

    private void refreshOnEvent(){
        updatePlayback(false);
    }


    /**
     * Returns without touching any view when the binder has no current episode; with
     * startAnimation true, the rotation then never starts.
     */
    private void updatePlayback(boolean startAnimation){
        LCXEpisode episode = binder.getCurrentEpisode();
        if(episode == null ) return;
        ImageLoader.loadImageUri(episode.episode.play_pic, playPicView);
        episodeNameView.setText(episode.episode.name);
        if (binder.hasPrevious()) {
            // Unavailable previous and next buttons are dimmed to half alpha but keep their click
            // listeners.
            prevButton.setAlpha(1.0f);
        } else {
            prevButton.setAlpha(0.5f);
        }

        if (binder.hasNext()) {
            nextButton.setAlpha(1.0f);
        } else {
            nextButton.setAlpha(0.5f);
        }
        switch (state){
            case 1:
                // The icon shows the action the next tap performs: stop while playing, play while
                // paused.
                playButton.setImageResource(R.drawable.screen_stop);
                break;
            case 2:
                playButton.setImageResource(R.drawable.screen_play);
                break;
        }

        updateBackground();
        if(startAnimation)rotateAnimator.start();

    }

    /**
     * nextInt(9) + 1 yields 1 to 9, and each value maps to one of nine backgrounds, so the initial
     * resId is always overwritten; a new one is picked on every refresh.
     */
    private void updateBackground(){
        int resId = R.drawable.lcx_voice_bg_1;
        Random rand = new Random();
        switch (rand.nextInt(9) + 1){
            case 1:
                resId = R.drawable.lcx_voice_bg_1;
                break;
            case 2:
                resId = R.drawable.lcx_voice_bg_2;
                break;
            case 3:
                resId = R.drawable.lcx_voice_bg_3;
                break;
            case 4:
                resId = R.drawable.lcx_voice_bg_4;
                break;
            case 5:
                resId = R.drawable.lcx_voice_bg_5;
                break;
            case 6:
                resId = R.drawable.lcx_voice_bg_6;
                break;
            case 7:
                resId = R.drawable.lcx_voice_bg_7;
                break;
            case 8:
                resId = R.drawable.lcx_voice_bg_8;
                break;
            case 9:
                resId = R.drawable.lcx_voice_bg_9;
                break;
        }
        voiceView.setBackgroundResource(resId);
    }

    /**
     * Skips null and already-disposed entries, so both finish and onDestroy can call it without
     * harm.
     */
    private void unsubscribe(Disposable... subscription) {
        for (Disposable disposable : subscription) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }


    /**
     * Swallows the back key so it cannot close the lock screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void finish(){
        super.finish();
        rotateAnimator.end();
        // Removes every pending post, including highlightTask; stopScrolling then resets the flag.
        handler.removeCallbacksAndMessages(null);
        voiceView.clearAnimation();
        stopScrolling();

        unsubscribe(subscription);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        stopScrolling();
        unsubscribe(subscription);
        super.onDestroy();
    }


    private void startScrolling() {
        if (!scrolling) {
            // A zero delay draws the first frame on the next pass of the message queue.
            handler.postDelayed(highlightTask, 0);
        }
        scrolling = true;
    }

    private void stopScrolling() {
        if (scrolling) {
            handler.removeCallbacks(highlightTask);
        }
        scrolling = false;
    }

    /**
     * Returns white with an alpha that peaks at level 3 (255), falls to 168 at levels 2 and 4 and
     * to 88 at levels 1 and 5; any other level is fully transparent.
     */
    public int colorForLevel(int level) {
        switch (level) {
            case 1:
            case 5:
                return Color.argb(88, 255, 255, 255);

            case 2:
            case 4:
                return Color.argb(168, 255, 255, 255);

            case 3:
                return Color.argb(255, 255, 255, 255);

            default:
                return Color.argb(0, 255, 255, 255);
        }
    }
}
