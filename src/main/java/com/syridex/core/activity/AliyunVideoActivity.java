/*
 * Plays one Aliyun VOD video on a SurfaceView with tap-to-show controls, then opens a result
 * screen when playback completes. onCreate wires the player listeners and either uses the
 * AliyunVideo passed in the intent or fetches one by id and type. loadVideo turns the video's
 * play-auth and video id into a prepareAsync call. Once the player is prepared, a Handler loop
 * refreshes position, duration and seek bar every second, and a second message hides the controls
 * after five idle seconds. Player state is saved in onStop and replayed in onResume, and onDestroy
 * releases the player and drops the handler.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.syridex.core.R2;
import com.syridex.core.ToastUtils;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.bean.AliyunVideo;
import com.syridex.core.util.KeepResultIntents;
import com.syridex.core.util.TimeFormatter;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

/**
 * Aliyun Video
 */
public class AliyunVideoActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Message codes routed through handler to handleMessage; the two values must stay distinct
     * because the switch there uses them to tell the progress tick from the auto-hide timeout.
     */
    private final int progressMsgWhat = 1;
    private final int hideControlsMsgWhat = 2;

    /**
     * Built with this activity as its Callback, so every delayed message lands in handleMessage;
     * set to null in onDestroy after all its messages are removed.
     */
    private Handler handler = new Handler(this);

    private SurfaceView surfaceView;

    private View optionsLayout;
    private View videoTitleLayout;
    private TextView currentPositionView;
    private TextView totalDurationView;
    private SeekBar progressBar;
    private ImageView actionButton;

    private AliyunVideo video;
    private AliyunVodPlayer player;
    /**
     * Saved by pausePlayback in onStop; it stays null until the first stop, so the first onResume
     * leaves the player alone.
     */
    private IAliyunVodPlayer.PlayerState playerState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R2.layout.activity_aliyun_vedio);

        surfaceView = (SurfaceView) findViewById(R2.id.surfaceView);

        surfaceView.setOnClickListener(this);
        surfaceView.setKeepScreenOn(true);

        optionsLayout = findView(R2.id.options_layout);
        currentPositionView = (TextView) findView(R2.id.currentPosition);
        totalDurationView = (TextView) findView(R2.id.totalDuration);
        progressBar = (SeekBar) findView(R2.id.progress);
        actionButton = (ImageView) findView(R2.id.action);
        actionButton.setOnClickListener(this);
        videoTitleLayout = findView(R2.id.video_title_layout);
        findView(R2.id.iv_back).setOnClickListener(this);
        TextView tvTitle = (TextView) findView(R2.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("extra_name"));

        player = new AliyunVodPlayer(this);
        player.enableNativeLog();
        // Once prepared, the loading indicator is hidden and the once-per-second progress loop
        // begins before playback starts.
        player.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                requestHideLoading();
                updateProgress();
                player.start();
            }
        });

        // An error only hides the loading indicator; the activity stays open without playback.
        player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int i, int i1) {
                requestHideLoading();
            }
        });

        // The id and type come from the parcelled AliyunVideo when present, otherwise from the int
        // extras, which default to -1 when absent.
        Intent intent = getIntent();
        video = intent.getParcelableExtra("extra_data");
        int id;
        int videoType;
        if (video != null) {
            id = video.getId();
            videoType = video.getVideoType();
        } else {
            id = intent.getIntExtra("extra_id", -1);
            videoType = intent.getIntExtra("extra_type", -1);
        }
        // Copied into finals so the completion listener can stamp them back onto the video it
        // forwards.
        final int type = videoType;
        final int videoId = id;

        // On completion: stop the progress loop, log an event whose name depends on whether the
        // type is 3, close this screen and open the next one.
        player.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                cancelProgressUpdate();
                AnalyticsEvents.logEvent(getApplicationContext(),
                        type == 3 ? "island_cartoon_episode_complete" : "island_songs_audio_complete");
                finish();
                // A nonzero task_id leads to the task result screen; 0, the default when the extra
                // is missing, falls through to IslandResultActivity.
                int taskId = getIntent().getIntExtra("task_id", 0);
                if (taskId != 0){
                    startActivity(KeepResultIntents.createResultIntent(getApplicationContext(), taskId));
                } else {
                    Intent i = new Intent(getApplicationContext(), IslandResultActivity.class);
                    // video is non-null here because loadVideo stored it before playback could
                    // start; its id and type are overwritten with the values read in onCreate so
                    // the result screen gets the same pair used for the request.
                    video.setId(videoId);
                    video.setVideoType(type);
                    i.putExtra("extra_data", video);
                    i.putExtra("extra_name", AliyunVideoActivity.this.getClass().getName());
                    startActivity(i);
                }
            }
        });

        player.setOnBufferingUpdateListener(new IAliyunVodPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                updateBuffer(percent);
            }
        });

        // The display is set now and again whenever the surface is recreated, so the player keeps
        // rendering after the surface is destroyed and rebuilt.
        player.setDisplay(surfaceView.getHolder());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                player.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                player.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks one second before the released thumb position, e.g. a release at 30000 seeks
            // to 29000, then re-arms the auto-hide timer.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                player.seekTo(seekBar.getProgress() - 1000);
                scheduleHideControls();
            }
        });

        // Without a parcelled video, play info is requested with action video_play_info and the id
        // and type found above; loading shows on subscribe and the result goes to loadVideo.
        if (video != null) {
            loadVideo(video);
        } else {
            addSubscription(ApiRequest.create(1, ApiConfig.HIMI_URL)
                    .setResponseType(new com.google.gson.reflect.TypeToken<AliyunVideo>() {
                    }.getType())
                    .setCache(true)
                    .setEmitOnce(true)
                    .addParams(new String[]{"action", "video_play_info", "id", String.valueOf(id), "type", String.valueOf(videoType)})
                    .subscribe(new RxSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            loadVideo((AliyunVideo) o);
                        }

                        @Override
                        public void onSubscribe(org.reactivestreams.Subscription throwable) {
                            super.onSubscribe(throwable);
                            requestShowLoading();
                        }

                        // The inner method shares its name, so the activity's version must be
                        // reached through AliyunVideoActivity.this or the call would recurse.
                        public void loadVideo(AliyunVideo video) {
                            AliyunVideoActivity.this.loadVideo(video);
                        }
                    }));
        }

    }

    /**
     * Stores the video for the completion handler, then builds play-auth info from its video id
     * and play_auth with quality "OD" and prepares asynchronously; if either string is null or
     * empty it shows an error toast and finishes instead.
     */
    private void loadVideo(AliyunVideo video) {
        this.video = video;
        String playAuth = video.getPlay_auth();
        String videoId = video.getVideo_id();
        if (!TextUtils.isEmpty(playAuth) && !TextUtils.isEmpty(videoId)) {
            AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
            builder.setVid(videoId);
            builder.setQuality("OD");
            builder.setPlayAuth(playAuth);
            player.setAuthInfo(builder.build());
            player.prepareAsync();
        } else {
            ToastUtils.showToast("视频数据异常，请重试");
            finish();
        }
    }

    /**
     * Maps the buffered percentage onto the seek bar's secondary track, whose max is the duration;
     * e.g. duration 120000 at 25 percent gives 30000.
     */
    private void updateBuffer(int percent) {
        int totalDuration = (int) player.getDuration();
        progressBar.setSecondaryProgress((int) (totalDuration * percent * 1.0f / 100));
    }

    /**
     * Shows position and duration through TimeFormatter, sets the seek bar's max to the duration
     * and its progress to the position, then schedules the next tick; the loop runs until
     * cancelProgressUpdate removes the pending message.
     */
    private void updateProgress() {
        int currentPosition = (int) player.getCurrentPosition();
        String currentPow = TimeFormatter.formatTime(currentPosition);
        currentPositionView.setText(currentPow);
        int totalDuration = (int) player.getDuration();
        totalDurationView.setText(TimeFormatter.formatTime(totalDuration));
        progressBar.setMax(totalDuration);
        progressBar.setProgress(currentPosition);
        scheduleProgressUpdate();
    }

    /**
     * Removing first keeps at most one tick pending, so repeated calls never stack parallel loops.
     */
    private void scheduleProgressUpdate() {
        handler.removeMessages(progressMsgWhat);
        handler.sendEmptyMessageDelayed(progressMsgWhat, 1000);
    }

    /**
     * Tolerates the null handler that onDestroy leaves behind.
     */
    private void cancelProgressUpdate() {
        if (handler != null) {
            handler.removeMessages(progressMsgWhat);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * Replays the state saved in onStop: Started restarts playback, Paused calls pause again, and
     * any other state, including null before the first stop, does nothing.
     */
    private void resumePlayback() {
        if (playerState == IAliyunVodPlayer.PlayerState.Paused) {
            player.pause();
        } else if (playerState == IAliyunVodPlayer.PlayerState.Started) {
            player.start();
        }
    }

    /**
     * The state is saved before pausing, so a video the user had paused stays paused on return
     * instead of being treated as playing.
     */
    private void pausePlayback() {
        playerState = player.getPlayerState();
        if (player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Releases the player, then removes every pending message and nulls the handler so no tick or
     * hide timeout runs on the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        cancelProgressUpdate();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Portrait clears fullscreen and sizes the surface to full width at 16:9, e.g. a width of 1080
     * gives a height of 607; landscape sets fullscreen, hides the navigation and status bars and
     * lets the surface fill both dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.height = (int) (ScreenUtils.getWight(this) * 9.0f / 16);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        }
    }

    /**
     * Returning false lets the Handler also pass each message on to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case progressMsgWhat:
                updateProgress();
                break;
            // The hide timer is armed only while the controls are visible, so toggling here hides
            // them, and scheduleHideControls then finds them gone and arms nothing.
            case hideControlsMsgWhat:
                toggleControls();
                break;
        }
        return false;
    }

    /**
     * The play/pause button acts only in the Started or Paused state, swapping the icon to match;
     * other states leave it unchanged, and the auto-hide timer is re-armed either way.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R2.id.surfaceView == id) {
            toggleControls();
        } else if (R2.id.action == id) {
            IAliyunVodPlayer.PlayerState state = player.getPlayerState();
            if (IAliyunVodPlayer.PlayerState.Started == state) {
                player.pause();
                actionButton.setImageResource(R2.drawable.ic_play);
            } else if (IAliyunVodPlayer.PlayerState.Paused == state) {
                player.start();
                actionButton.setImageResource(R2.drawable.ic_pause);
            }
            scheduleHideControls();
        } else if (R2.id.iv_back == id) {
            onBackPressed();
        }
    }

    /**
     * The control bar and title bar are shown or hidden together, keyed on the control bar's
     * visibility.
     */
    private void toggleControls() {
        int visibility = optionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        optionsLayout.setVisibility(visibility);
        videoTitleLayout.setVisibility(visibility);
        scheduleHideControls();
    }

    /**
     * Cancels any pending hide and arms a new five-second one only while the controls are visible.
     */
    private void scheduleHideControls() {
        handler.removeMessages(hideControlsMsgWhat);
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(hideControlsMsgWhat, 5000);
        }
    }
}
