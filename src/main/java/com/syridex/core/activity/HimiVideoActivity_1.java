/*
 * Plays a video with the Vitamio player and its stock MediaController, fetching the play URL by
 * the id and type extras. The title bar's visibility follows the controller's shown and hidden
 * callbacks. A buffering-start info event pauses playback and shows a spinner with download rate
 * and percent text until buffering ends. On completion it logs an analytics event. Only when a
 * task id was passed does it then open the task result screen; otherwise it stays open.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.R;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.bean.HimiVideoImp;
import com.syridex.core.util.KeepResultIntents;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class HimiVideoActivity_1 extends BaseActivity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener, MediaController.OnHiddenListener, MediaController.OnShownListener {


    private VideoView videoView;
    private ProgressBar bufferProgress;
    private TextView downloadRateView;
    private TextView loadRateView;
    private View titleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Vitamio.isInitialized(getApplicationContext());

        inflateContent(R.layout.activity_himi_video_1);

        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        // Both default to -1 when missing, and a negative value closes the screen before any view
        // is bound.
        final int videoId = intent.getIntExtra("extra_id", -1);
        final int videType = intent.getIntExtra("extra_type", -1);
        if (videoId < 0 || videType < 0) {
            finish();
            return;
        }

        titleLayout = findView(R.id.video_title_layout);
        findView(R.id.iv_back).setOnClickListener(this);
        ((TextView) findView(R.id.tv_title)).setText(getIntent().getStringExtra("extra_name"));

        videoView = (VideoView) findViewById(R.id.buffer);
        bufferProgress = (ProgressBar) findViewById(R.id.probar);
        downloadRateView = (TextView) findViewById(R.id.download_rate);
        loadRateView = (TextView) findViewById(R.id.load_rate);

        MediaController controller = new MediaController(HimiVideoActivity_1.this);
        controller.setOnHiddenListener(this);
        controller.setOnShownListener(this);
        videoView.setMediaController(controller);
        videoView.requestFocus();

        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Sets normal playback speed and clears the loading indicator requested when the
                // info request subscribed.
                mediaPlayer.setPlaybackSpeed(1.0f);
                requestHideLoading();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // 播放完毕
                AnalyticsEvents.logEvent(getApplicationContext(), videType == 3 ? "island_cartoon_episode_complete" : "island_songs_audio_complete");

                // Without a task id nothing follows completion, and the screen remains on the
                // finished video.
                int taskId = getIntent().getIntExtra("task_id", 0);
                if (taskId != 0) {
                    finish();
                    Intent toIntent = KeepResultIntents.createResultIntent(getApplicationContext(), taskId);
                    startActivity(toIntent);
                }
            }
        });

        // A cached request. The URL it returns is set on the player in onVideoLoaded, and playback
        // then proceeds through onPrepared and the info listener.
        ApiRequest.create(1, ApiConfig.HIMI_URL)
                .setResponseType(new TypeToken<HimiVideoImp>() {
                }.getType())
                .setCache(true)
                .addParams("action", "video_play_info", "id", String.valueOf(videoId), "type", String.valueOf(videType))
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
                                   // Forwards to the base subscriber's onNext before setting the
                                   // URI.
                                   super.onNext(data);
                                   videoView.setVideoURI(Uri.parse(data.getPlay_url()));
                               }
                           }.setShowLoading(true)
                );
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // 开始缓存，暂停播放
                if (videoView.isPlaying()) {
                    videoView.pause();
                    bufferProgress.setVisibility(View.VISIBLE);
                    // Clears rate text left from an earlier buffering round before showing the
                    // views.
                    downloadRateView.setText("");
                    loadRateView.setText("");
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);

                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // 缓存完成，继续播放
                videoView.start();
                bufferProgress.setVisibility(View.GONE);
                downloadRateView.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // 显示 下载速度
                downloadRateView.setText(extra + "kb/s" + "  ");
                break;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is shown as, for example, "45%". The text view is visible only during buffering.
        loadRateView.setText(percent + "%");

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_back == id) {
            onBackPressed();
        }
    }

    @Override
    public void onHidden() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onShown() {
        titleLayout.setVisibility(View.VISIBLE);
    }

}
