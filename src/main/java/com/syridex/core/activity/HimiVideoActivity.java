/*
 * Plays one video in a platform VideoView with a custom control bar, then hands off to a result
 * screen. The video arrives either as a Parcelable extra or, when that is absent, from a cached
 * request keyed by the id and type extras. A Handler on this activity drives two timed messages.
 * One is a progress tick every 500 ms that refreshes the time labels and the seek bar and records
 * the position. The other folds the controls away 5 seconds after they appear. On completion the
 * activity opens either a task result screen or IslandResultActivity, passing its own class name
 * and video so that screen's retry can relaunch it.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.R;
import com.syridex.core.ToastUtils;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.bean.HimiVideoImp;
import com.syridex.core.util.KeepResultIntents;
import com.syridex.core.util.TimeFormatter;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

public class HimiVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Handler.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private View optionsLayout;
    private ImageView actionButton;
    private View titleLayout;

    /**
     * Milliseconds into the video. Each progress tick and the pause button write it, and onResume
     * and the play button read it to seek back.
     */
    private int savedPosition;//保存播放位置

    /**
     * Kept separately from video because finishAndNavigate copies these values back into it before
     * passing it on.
     */
    private int videoId;
    private int videoType;

    private HimiVideoImp video;

    /**
     * The what codes for handler messages, dispatched in handleMessage.
     */
    private final int MSG_UPDATE_PROGRESS = 1;
    private final int MSG_HIDE_CONTROLS = 2;

    /**
     * Created on the main thread with this activity as its callback, so both timed messages run
     * handleMessage on the UI thread.
     */
    private Handler handler = new Handler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_himi_video);

        initViews();

        // 优先查看是否上级界面传过来视频数据，如果没有 再请求
        video = getIntent().getParcelableExtra("extra_data");
        if (video == null) {
            loadVideoInfo();
        } else {
            videoId = video.getId();
            videoType = video.getVideoType();
            // Playback is requested immediately. onPrepared later hides the loading indicator.
            videoView.setVideoURI(Uri.parse(video.getPlay_url()));

            startPlayback();
        }
    }

    private void initViews() {
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setKeepScreenOn(true);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);

        optionsLayout = findView(R.id.options_layout);
        currentTimeView = (TextView) findView(R.id.currentPosition);
        totalTimeView = (TextView) findView(R.id.totalDuration);
        seekBar = (SeekBar) findView(R.id.progress);
        seekBar.setOnSeekBarChangeListener(this);
        actionButton = (ImageView) findView(R.id.action);
        actionButton.setOnClickListener(this);
        titleLayout = findView(R.id.video_title_layout);

        findView(R.id.touchView).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
        ((TextView) findView(R.id.tv_title)).setText(getIntent().getStringExtra("extra_name"));
    }

    private void loadVideoInfo() {
        Intent intent = getIntent();
        // Both default to -1 when the extras are absent, and the request is still sent with those
        // values.
        videoId = intent.getIntExtra("extra_id", -1);
        videoType = intent.getIntExtra("extra_type", -1);

        // The loading indicator requested on subscribe is hidden again by onPrepared or onError
        // once the player reports back.
        addSubscription(ApiRequest.create(1, ApiConfig.HIMI_URL)
                .setResponseType(new TypeToken<HimiVideoImp>() {
                }.getType())
                .setCache(true)
                .addParams("action", "video_play_info", "id", String.valueOf(videoId), "type", String.valueOf(videoType))
                .subscribe(new RxSubscriber() {
                               @Override
                               public void onNext(Object o) {
                                   onVideoLoaded((HimiVideoImp) o);
                               }

                               @Override
                               public void onSubscribe(org.reactivestreams.Subscription subscription) {
                                   super.onSubscribe(subscription);
                                   requestShowLoading();
                               }

                               public void onVideoLoaded(HimiVideoImp data) {
                                   // Saved so that finishAndNavigate has an object to forward.
                                   video = data;
                                   videoView.setVideoURI(Uri.parse(data.getPlay_url()));

                                   startPlayback();
                               }
                           }
                )
        );

    }

    private void startPlayback() {
        videoView.start();
        // Starts the 500 ms progress loop alongside playback.
        scheduleProgressUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the last recorded position when playback is not running on return to the
        // foreground.
        if (!videoView.isPlaying()) {
            videoView.seekTo(savedPosition);
            startPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Also stops the progress loop, so savedPosition keeps the value from the last tick or
        // pause.
        if (videoView.canPause()) {
            pausePlayback();
        }
        cancelProgressUpdate();
    }

    private void pausePlayback() {
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();

        // Drops any pending progress and hide messages so none reach a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.touchView == viewId) {
            // toggleControls toggles the controls, and scheduleHideControls then arms the auto-hide.
            toggleControls();
        } else if (R.id.action == viewId) {
            if (videoView.isPlaying()) {
                videoView.pause();
                // Records the pause point so that the play button or onResume can seek back to it.
                savedPosition = videoView.getCurrentPosition();
                actionButton.setImageResource(R.drawable.ic_play);
            } else {
                videoView.start();
                videoView.seekTo(savedPosition);
                actionButton.setImageResource(R.drawable.ic_pause);
            }
        } else if (R.id.iv_back == viewId) {
            onBackPressed();
        }
    }

    private void toggleControls() {
        boolean isVisible = optionsLayout.getVisibility() == View.VISIBLE;
        optionsLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        titleLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        // Re-arms or clears the auto-hide, depending on the new visibility.
        scheduleHideControls();
    }

    private void scheduleHideControls() {
        // Removing first means repeated taps restart the 5 s countdown instead of stacking hide
        // messages.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            // Controls hide 5000 ms after being shown. The hide message calls toggleControls, which
            // toggles them off.
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
        }
    }

    private void scheduleProgressUpdate() {
        // Removing first keeps a single pending tick, so calling this from both startPlayback and
        // the tick itself never doubles the rate.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE_PROGRESS), 500);
    }

    private void cancelProgressUpdate() {
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                updateProgress();
                savedPosition = videoView.getCurrentPosition();
                scheduleProgressUpdate();
                break;
            case MSG_HIDE_CONTROLS:
                toggleControls();
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }


    private void updateProgress() {
        savedPosition = videoView.getCurrentPosition();

        currentTimeView.setText(TimeFormatter.formatTime(savedPosition));
        int duration = videoView.getDuration();
        totalTimeView.setText(TimeFormatter.formatTime(duration));
        // The seek bar uses milliseconds, so a user drag maps directly to a seekTo position in
        // onProgressChanged.
        seekBar.setMax(duration);
        seekBar.setProgress(savedPosition);

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        cancelProgressUpdate();
        // Type 3 logs the cartoon completion event, and every other type logs the songs event.
        AnalyticsEvents.logEvent(getApplicationContext(), videoType == 3 ? "island_cartoon_episode_complete" : "island_songs_audio_complete");

        finishAndNavigate();
    }

    private void finishAndNavigate() {
        finish();

        // 0 means no task. A non-zero id opens the task result screen instead of the island result
        // screen.
        int taskId = getIntent().getIntExtra("task_id", 0);
        if (taskId != 0) {
            Intent intent = KeepResultIntents.createResultIntent(getApplicationContext(), taskId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), IslandResultActivity.class);
            video.setId(videoId);
            video.setVideoType(videoType);
            intent.putExtra("extra_data", video);
            // IslandResultActivity's retry button starts the class named here with the same
            // extra_data, which replays this video.
            intent.putExtra("extra_name", getClass().getName());
            startActivity(intent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        requestHideLoading();
        cancelProgressUpdate();
        ToastUtils.showToast("播放错误：" + what + ", extra: " + extra);

        // Returning false tells the MediaPlayer that the error was not handled here.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        requestHideLoading();
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags seek. The progress tick's own setProgress calls arrive with fromUser
        // false and are ignored.
        if (fromUser) {
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

    }
}
