/*
 * Runs a dubbing screen for one clip. A worker thread fetches and checks the clip's video, audio
 * and subtitle files, splits the video, parses the subtitles into segments and decodes the
 * original audio to PCM. It then posts MSG_PREPARE_DONE so the main thread builds the card list
 * and starts looping the current segment. Snapping a card sets currentIndex, which playSegment,
 * the record button and recordHandler all read. finishDubbing mixes every recording into the
 * original PCM and muxes it with the video on a worker thread, and the looped preview then leads
 * to uploadVideo and optional sharing.
 */
package com.syridex.dubbing.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syridex.file.Md5Utils;
import com.syridex.core.http.HttpManager;
import com.syridex.core.http.RequestInfo;
import com.syridex.net.ApiConfig;
import com.syridex.core.ToastUtils;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.oss.OssManager;
import com.syridex.file.FileUtils;
import com.syridex.core.util.ImageLoader;
import com.syridex.dubbing.R;
import com.syridex.dubbing.audio.AudioMixer;
import com.syridex.dubbing.audio.AudioUtils;
import com.syridex.dubbing.audio.MixAudioFile;
import com.syridex.dubbing.audio.Mp4Merger;
import com.syridex.dubbing.audio.core.codec.AudioCodec;
import com.syridex.dubbing.audio.record.AudioRecorder;
import com.syridex.dubbing.bean.DubbingDetail;
import com.syridex.dubbing.layoutmanager.GridSpacingDecoration;
import com.syridex.dubbing.net.HttpUtils;
import com.syridex.dubbing.subtitle.Subtitle;
import com.syridex.dubbing.subtitle.SubtitleParser;
import com.syridex.dubbing.util.DubbingUtils;
import com.syridex.dubbing.util.SparseViewHolder;
import com.syridex.dubbing.util.StoragePaths;
import com.syridex.dubbing.view.SrtRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The MediaPlayer callbacks it implements have empty bodies, so playback state is driven by
 * explicit calls, the two timers and the three handlers instead.
 */
public class DubbingShowActivity extends AppCompatActivity implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        View.OnClickListener {

    /**
     * Codes 1 to 9 are failures posted to stageHandler. The six MSG_ERROR_* codes show a toast and
     * close the screen, while mix, upload and publish failures only hide the loading layer so the
     * action can be tried again.
     */
    private static final int MSG_ERROR_INTENT_DATA = 1;
    private static final int MSG_ERROR_DOWNLOAD_DATA = 2;
    private static final int MSG_ERROR_MAKE_DIRECTORY = 3;
    private static final int MSG_ERROR_EXTRACT_MEDIA = 4;
    private static final int MSG_ERROR_EXTRACT_SRT = 5;
    private static final int MSG_ERROR_AUDIO_TO_PCM = 6;

    private static final int MSG_MIX_FAILED = 7;

    private static final int MSG_PUBLISH_FAILED = 8;
    private static final int MSG_UPLOAD_FAILED = 9;

    /**
     * Success codes on stageHandler: 100 is posted once the worker has prepared everything, 101
     * opens the merged preview, and 102 and 103 follow a successful publish.
     */
    private static final int MSG_PREPARE_DONE = 100;

    private static final int MSG_PLAY_MERGED = 101;
    private static final int MSG_SAVE_SUCCESS = 102;
    private static final int MSG_SAVE_AND_SHARE = 103;

    /**
     * Used only on recordHandler as the progress tick. It shares the value 1 with
     * MSG_ERROR_INTENT_DATA without clashing, because each handler reads only its own messages.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    /**
     * Tick period for the record progress bar; a 3000 ms segment gets about 150 refreshes.
     */
    private static final int PROGRESS_INTERVAL_MS = 20;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;

    /**
     * 页面是否销毁
     */
    private boolean destroyed;
    /**
     * 是否正在合成视频
     */
    private boolean mixing;
    /**
     * 是否合成完成
     */
    private boolean merged;
    /**
     * 是否正在预览合成好的视频
     */
    private boolean previewing;
    /**
     * 是否在上传发布中
     */
    private boolean uploading;
    /**
     * 是否已保存
     */
    private boolean saved;
    /**
     * 当前配音Item在列表中的index
     */
    private int currentIndex;
    /**
     * 预览时根据时间片段分段循环的计时器
     */
    private Timer segmentTimer;
    /**
     * 用于显示播放时长的定时器
     */
    private Timer progressTimer;
    /**
     * 是否全部配音完成
     */
    private boolean allDubbed;
    /**
     * 视频View的SurfaceHolder是否创建完成可以设置videoView
     */
    private boolean surfaceReady;

    /**
     * The snap animation from scrollToItem, cancelled at the start of each snap so two animations
     * never move the cards at the same time.
     */
    private ValueAnimator scrollAnimator;
    private float density; // 缩放密度
    private int videoWidth;
    private int videoHeight;
    private List<Subtitle> subtitles;

    private SrtRecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private SrtAdapter adapter;
    /**
     * 加载动画
     */
    private View loadingLayout;
    /**
     * 界面拦截层
     */
    private View blockLayout;
    private Animatable loadingAnimation;

    private SurfaceView surfaceView;

    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Holds the animator's previous value, so each frame moves the cards by only the change since
     * the last frame.
     */
    private int lastScrollOffset;
    /**
     * Total distance in pixels the target card must travel; it is negative when the card moves up.
     */
    private int scrollOffset;
    private RelativeLayout videoLayout;
    private RelativeLayout playControlLayout;
    private RelativeLayout previewLayout;
    /**
     * 录制音频
     */
    private AudioRecorder recorder;
    /**
     * 音频混音器
     */
    private AudioMixer audioMixer;

    /**
     * 本次课程的所有信息（包括课程视频，音频，字幕等）
     */
    private DubbingDetail detail;
    private int dubbingId;
    /**
     * 课程资源存放目录
     */
    private String dubbingDir;
    private String audioPath;
    private String videoPath;
    private String subtitlePath;
    private String tempVideoPath;
    private String tempAudioPath;
    /**
     * File that preparePlayer loads: videoPath for normal viewing, tempVideoPath while recording
     * or replaying a take, and outputPath in preview. playOriginalVideo and playTempVideo compare
     * against it to skip needless re-prepares.
     */
    private String playPath;
    private String pcmPath;
    /**
     * Set to the draft path; segment i's recording is stored at segmentPrefix + i, so index 3
     * gives the prefix followed by "3".
     */
    private String segmentPrefix;
    /**
     * Destination of the muxed result, the output root plus the dubbing id. It is not added to
     * cacheFiles, so cleanupAndFinish leaves it in place.
     */
    private String outputPath;
    /**
     * Both come from decoding the original audio and set the layout of the mixed PCM and the AAC
     * encode. A channel count of 2 makes synthesizeVideo widen each recording to two channels.
     */
    private int channelCount;
    private int sampleRate;
    /**
     * 录音开始时间
     */
    private long recordStartTime;
    /**
     * 录音最大时长
     */
    private int recordDuration;
    /**
     * 用于设置沉浸模式的DecorView
     */
    private View decorView;
    /**
     * Card gap in dp. Multiplied by density and rounded, it gives both the list decoration spacing
     * and the top margin at which a snapped card lands.
     */
    private final int itemSpacing = 5;

    /**
     * tempFiles collects the intermediate mixing files, which finishDubbing deletes after each
     * attempt. cacheFiles collects the split tracks, recordings and original PCM, which
     * cleanupAndFinish deletes when the screen closes.
     */
    ArrayList<String> tempFiles = new ArrayList<String>();
    ArrayList<String> cacheFiles = new ArrayList<String>();

    /**
     * Bound to the main looper because progressTimer posts to it from a timer thread. Any message
     * only refreshes the seek bar and the time labels.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed){
                return;
            }

            updateProgressUi();
        }
    };

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity. The
     * recorder receives this handler and posts what 0 (start), or 2 (stop) when the microphone
     * cannot be opened; 1 (tick) and 2 (stop) are also posted here, and 3 clears.
     */
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }

            // Only the current card's progress bar is updated. Its child index is the adapter
            // position minus the first visible position, and the message is dropped when that card
            // is not on screen.
            View itemView = layoutManager.getChildAt(currentIndex - layoutManager.findFirstVisibleItemPosition());
            if (itemView == null) {
                return;
            }

            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.record_progressbar);
            if (progressBar == null) {
                return;
            }

            long now;
            switch (msg.what) {
                /**录音开始*/
                case 0:
                    // Restarts the segment on record start. startRecording has already paused the
                    // player and set playPath to tempVideoPath, so resumePlayback re-prepares from
                    // that file.
                    resumePlayback();
                    recordStartTime = msg.getData().getLong("startTIme");
                    now = System.currentTimeMillis();
                    // The stop is timed from the recorder's own start stamp, so any delay before
                    // this message arrived is counted. With recordDuration 3000 and a start 40 ms
                    // ago, the stop fires in 2960 ms.
                    long delayTime = recordDuration - (now - recordStartTime);
                    recordHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_INTERVAL_MS);
                    recordHandler.sendEmptyMessageDelayed(2, delayTime);
                    progressBar.setProgress(0);
                    break;

                case MSG_UPDATE_PROGRESS:
                    now = System.currentTimeMillis();
                    // Progress is the elapsed time as a percentage of the segment length; 1500 ms
                    // into a 3000 ms segment shows 50.
                    progressBar.setProgress((int) ((now - recordStartTime) * 100f / recordDuration));
                    recordHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_INTERVAL_MS);
                    break;

                // 录音结束
                case 2:
                    // Pending stop and tick messages are removed because this stop may have come
                    // from the recorder rather than the delayed message, and no later stop or tick
                    // should run for the same take.
                    recorder.stop();
                    recordHandler.removeMessages(2);
                    recordHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    // A take counts only if its file passes AudioUtils.isValidAudio. A good take
                    // is replayed at once, and a bad one resets both the bar and the recorded
                    // flag.
                    if (AudioUtils.isValidAudio(subtitles.get(currentIndex).audioPath)) {
                        subtitles.get(currentIndex).recorded = true;
                        playRecording(currentIndex);
                    } else {
                        progressBar.setProgress(0);
                        subtitles.get(currentIndex).recorded = false;
                    }
                    // Rebinding lets the last card recompute allDubbed. Hiding blockLayout gives
                    // back the touch input that startRecording blocked.
                    adapter.notifyDataSetChanged();
                    blockLayout.setVisibility(View.INVISIBLE);
                    DubbingUtils.logDebug("MSG_RECORD_STOP");
                    break;

                // 清除录音
                case 3:
                    // Clears the take's state without stopping the recorder or deleting the file.
                    // After rebinding, the recorded flag alone decides how the card looks.
                    recordHandler.removeMessages(2);
                    recordHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    progressBar.setProgress(0);
                    itemView.findViewById(R.id.btn_record).setVisibility(View.INVISIBLE);
                    subtitles.get(currentIndex).recorded = false;
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private Handler stageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }

            switch (msg.what) {
                // Each setup failure shows its code as a toast and closes the screen, which
                // deletes whatever cacheFiles holds at that point.
                case MSG_ERROR_INTENT_DATA:
                    ToastUtils.showToast("ERROR_INTENT_DATA");
                    cleanupAndFinish();
                    break;

                case MSG_ERROR_DOWNLOAD_DATA:
                    ToastUtils.showToast("ERROR_DOWNLOAD_DATA");
                    cleanupAndFinish();
                    break;

                case MSG_ERROR_MAKE_DIRECTORY:
                    ToastUtils.showToast("ERROR_MAKE_DIRECTORY");
                    cleanupAndFinish();
                    break;

                case MSG_ERROR_EXTRACT_MEDIA:
                    ToastUtils.showToast("ERROR_EXTRACT_MEDIA");
                    cleanupAndFinish();
                    break;

                case MSG_ERROR_EXTRACT_SRT:
                    ToastUtils.showToast("ERROR_EXTRACT_SRT");
                    cleanupAndFinish();
                    break;

                case MSG_ERROR_AUDIO_TO_PCM:
                    ToastUtils.showToast("ERROR_AUDIO_TO_PCM");
                    cleanupAndFinish();
                    break;

                // Mix, upload and publish failures keep the screen open, so finish or save can be
                // tapped again.
                case MSG_MIX_FAILED:
                    hideLoading();
                    ToastUtils.showToast("合成失败...");
                    break;

                case MSG_UPLOAD_FAILED:
                case MSG_PUBLISH_FAILED:
                    hideLoading();
                    ToastUtils.showToast("发布失败...");
                    break;

                case MSG_PREPARE_DONE:
                    // 初始化RecyclerView Adapter并显示第一项，然后播放第一段配音内容
                    adapter = new SrtAdapter();
                    // Runs on the main thread after the worker has filled subtitles, paths,
                    // recorder and mixer, so the adapter and the player see complete state.
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(adapter);
                    hideLoading();
                    videoLayout.findViewById(R.id.cover).setVisibility(View.GONE);
                    // 初始化media player
                    preparePlayer();
                    // preparePlayer loads the playPath the worker set to videoPath, and
                    // playSegment then starts looping the card at currentIndex.
                    playSegment();
                    // 初始化状态栏进度条计时器
                    progressTimer = new Timer();
                    // Ticks once a second on its own thread and posts to updateHandler only while
                    // the player is playing. The IllegalStateException catch covers isPlaying
                    // being called while the player is in a state that rejects it.
                    progressTimer.schedule(new TimerTask() {
                        public void run() {
                            if (mediaPlayer == null || seekBar == null) {
                                return;
                            }
                            try {
                                if (mediaPlayer.isPlaying()) {
                                    updateHandler.sendEmptyMessage(0);
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0, 1000);
                    break;

                case MSG_PLAY_MERGED:
                    showMergedPreview();
                    break;

                case MSG_SAVE_SUCCESS:
                    ToastUtils.showToast("保存成功～");
                    cleanupAndFinish();
                    break;

                // Marks the result as saved so later save taps skip the upload. It then sets
                // result 200 and opens the share panel instead of closing the screen.
                case MSG_SAVE_AND_SHARE:
                    ToastUtils.showToast("保存成功～");
                    saved = true;
                    setResult(200);
                    hideLoading();
                    shareVideo();
                    break;
            }
        }
    };

    /**
     * Below API 16 it only shows a toast and loads nothing. Otherwise it needs a DubbingDetail
     * extra. Metrics come before initViews because initViews sizes views from videoWidth and
     * density, and the loader starts after the views exist because its results go into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DubbingUtils.logDebug("onCreate");
        setContentView(R.layout.activity_dubbing);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ToastUtils.showToast("暂时不支持4.1以下的手机");
        } else {
            detail = getIntent().getParcelableExtra("dubbing_detail");
            if (null == detail) {
                stageHandler.sendEmptyMessage(MSG_ERROR_INTENT_DATA);
                return;
            }
            dubbingId = detail.dubbing.id;

            initDisplayMetrics();
            initViews();
            loadDubbingResources();
            showLoading();

            decorView = getWindow().getDecorView();
        }
    }

    /**
     * Hides the status and navigation bars with sticky immersive flags. This happens only on API
     * 19 and above, only when DubbingUtils reports a navigation bar, and only after onCreate has
     * set decorView.
     */
    protected void applyImmersiveMode(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (DubbingUtils.hasNavigationBar(this)) {
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(flag);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Relies on resumePlayback's guards: nothing plays until the surface has reported
     * surfaceChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        resumePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        pausePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * destroyed is set first so handler messages and the loader thread's checks stop touching the
     * UI. The timers are stopped before the player is released because their tasks call into
     * mediaPlayer.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
        cancelSegmentTimer();
        if (recorder != null) {
            recorder.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        DubbingUtils.logDebug("onDestroy");
    }

    private void initViews() {
        previewLayout = (RelativeLayout) findViewById(R.id.layout_preview);
        /**
         * 用于阻挡界面所有点击事件
         */
        blockLayout = findViewById(R.id.backlayout_no_scroll);
        // The listener returns true and so consumes every touch; while blockLayout is visible
        // during recording, the cards and the video cannot be used.
        blockLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingLayout = findViewById(R.id.loading_layout);
        loadingAnimation = (AnimationDrawable) ((ImageView) loadingLayout.findViewById(R.id.loading_image)).getDrawable();
        // 阻断底部RecyclerView的点击事件
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
        ImageLoader.loadImageUri(detail.dubbing.pic, (ImageView) videoLayout.findViewById(R.id.cover));
        // Adjust video size.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        // The video area spans the screen width and takes the height computed in
        // initDisplayMetrics.
        lp.width = videoWidth;
        lp.height = videoHeight;
        videoLayout.setLayoutParams(lp);

        recyclerView = (SrtRecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Rounds dp to pixels: at density 3 this is 5 × 3 + 0.5 = 15.5, truncated to 15.
        int spacing = (int) (itemSpacing * density + 0.5f);
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, spacing, true));
        // When a drag ends, the list snaps a card into place and plays it; when a drag starts,
        // playback pauses and the controls appear.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrollToCenteredItem();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        pauseAndShowControls();
                        break;
                }
            }
        });

        playControlLayout = (RelativeLayout) findViewById(R.id.layout_playcontrol);

        findViewById(R.id.back).setOnClickListener(this);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        startTimeText = (TextView) findViewById(R.id.tv_seekbar_start);
        endTimeText = (TextView) findViewById(R.id.tv_seekbar_end);

        // Created here so the listeners and the surface callback can refer to it; it gets a source
        // only in preparePlayer.
        mediaPlayer = new MediaPlayer();
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                DubbingUtils.logDebug("surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                DubbingUtils.logDebug("surfaceChanged format = " + format + ", width = " + width
                        + ", height = " + height);
                // surfaceReady gates resumePlayback, because preparePlayer attaches this holder as
                // the display.
                surfaceReady = true;
                resumePlayback();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                DubbingUtils.logDebug("surfaceDestroyed");
                surfaceReady = false;
            }
        });
        surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);

        mediaPlayer.setOnVideoSizeChangedListener(this);

        findViewById(R.id.button_save).setOnClickListener(this);
        findViewById(R.id.button_saveandshare).setOnClickListener(this);
        findViewById(R.id.button_tohome).setOnClickListener(this);
    }

    private void initDisplayMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        videoWidth = metrics.widthPixels;
        // Keeps a 464:260 frame, so a 1080-pixel-wide screen gives 1080 × 260 / 464 = 605 after
        // truncation.
        videoHeight = (int) (videoWidth * 260f / 464f);
        density = metrics.density;
    }

    /**
     * 初始化资源，并加载第一个视频片段
     */
    private void loadDubbingResources() {
        // Does all disk and network work off the main thread and reports only through
        // stageHandler. The destroyed checks between steps stop it without posting anything once
        // the screen is gone.
        new Thread() {
            public void run() {
                if (destroyed) {
                    return;
                }
                dubbingDir = StoragePaths.getCoursePath(dubbingId);
                String outputPathRoot = StoragePaths.getOutputPath();
                outputPath = outputPathRoot + dubbingId;

                String draftPath = StoragePaths.getDraftPath(dubbingId);
                segmentPrefix = draftPath;

                // A failure to create any of the three directories sends the same
                // MSG_ERROR_MAKE_DIRECTORY.
                if (!FileUtils.ensureDir(dubbingDir)) {
                    // 1. 创建课程资源目录
                    stageHandler.sendEmptyMessage(MSG_ERROR_MAKE_DIRECTORY);
                    return;
                }

                if (!FileUtils.ensureDir(draftPath)) {
                    // 2. 创建课程资源草稿目录
                    stageHandler.sendEmptyMessage(MSG_ERROR_MAKE_DIRECTORY);
                    return;
                }

                if (!FileUtils.ensureDir(outputPathRoot)) {
                    //  3. 创建最终合成文件目录
                    stageHandler.sendEmptyMessage(MSG_ERROR_MAKE_DIRECTORY);
                    return;
                }
                videoPath = StoragePaths.getVideoPath(dubbingId);
                audioPath = StoragePaths.getAudioPath(dubbingId);
                subtitlePath = StoragePaths.getSrtPath(dubbingId);

                if (destroyed) {
                    return;
                }

                // 4.下载视频、音频和字幕文件
                File file;
                // A file is downloaded again when it is missing or its MD5 differs from the one in
                // DubbingDetail. A null or empty download aborts the whole load.
                if (!new File(videoPath).exists() || !Md5Utils.md5File(videoPath).equals(detail.dubbing.video_md5)) {
                    file = HttpUtils.download(detail.dubbing.video, null, videoPath);
                    if (file == null || file.length() <= 0) {
                        stageHandler.sendEmptyMessage(MSG_ERROR_DOWNLOAD_DATA);
                        return;
                    }
                }

                if (destroyed) {
                    return;
                }

                if (!new File(audioPath).exists() || !Md5Utils.md5File(audioPath).equals(detail.dubbing.audio_md5)) {
                    file = HttpUtils.download(detail.dubbing.audio, null, audioPath);
                    if (file == null || file.length() <= 0) {
                        stageHandler.sendEmptyMessage(MSG_ERROR_DOWNLOAD_DATA);
                        return;
                    }
                }

                if (destroyed) {
                    return;
                }

                if (!new File(subtitlePath).exists() || !Md5Utils.md5File(subtitlePath).equals(detail.dubbing.subtitle_md5)) {
                    file = HttpUtils.download(detail.dubbing.subtitle, null, subtitlePath);
                    if (file == null || file.length() <= 0) {
                        stageHandler.sendEmptyMessage(MSG_ERROR_DOWNLOAD_DATA);
                        return;
                    }
                }

                if (destroyed) {
                    return;
                }

                // The split tracks use the source paths plus "_ex", while playback starts from the
                // downloaded video itself.
                tempVideoPath = videoPath + "_ex";
                tempAudioPath = audioPath + "_ex";
                playPath = videoPath;

                if (destroyed) {
                    return;
                }

                // Writes the two _ex files. tempVideoPath is later played while recording or
                // replaying a take.
                if (!Mp4Merger.splitTracks(videoPath, tempVideoPath, tempAudioPath)) {
                    stageHandler.sendEmptyMessage(MSG_ERROR_EXTRACT_MEDIA);
                    return;
                }

                cacheFiles.add(tempVideoPath);
                cacheFiles.add(tempAudioPath);

                if (destroyed) {
                    return;
                }

                // 5. 解析字幕文件
                String str = DubbingUtils.readFileText(subtitlePath, true);
                // Every later step indexes into the segment list, so a null or empty result aborts
                // with MSG_ERROR_EXTRACT_SRT.
                subtitles = SubtitleParser.parse(str);
                if (null == subtitles || subtitles.size() == 0) {
                    stageHandler.sendEmptyMessage(MSG_ERROR_EXTRACT_SRT);
                    return;
                }
                allDubbed = true;
                for (int i = 0; i < subtitles.size(); i++) {
                    // Each segment gets a fixed recording path by index, so an existing file there
                    // that passes isValidAudio marks the segment as recorded. allDubbed starts
                    // true and drops on the first segment without a take.
                    subtitles.get(i).audioPath = segmentPrefix + i;
                    cacheFiles.add(subtitles.get(i).audioPath);
                    subtitles.get(i).recorded = AudioUtils.isValidAudio(subtitles.get(i).audioPath);
                    if (!subtitles.get(i).recorded) {
                        allDubbed = false;
                    }
                }

                if (destroyed) {
                    return;
                }

                // 6. init audio recorder and mixer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // PCM文件位置：draftPath + dubbingId + "pcm";
                    pcmPath = draftPath + dubbingId + "pcm";
                    // Decodes the original audio to PCM at draftPath + id + "pcm". synthesizeVideo
                    // later mixes the recordings into this file, and its channel count and rate
                    // configure the recorder, the mixer and the final encode.
                    AudioCodec.PcmData pcmData = AudioUtils.decode(audioPath, pcmPath);
                    if (pcmData == null) {
                        stageHandler.sendEmptyMessage(MSG_ERROR_AUDIO_TO_PCM);
                        return;
                    }
                    cacheFiles.add(pcmPath);
                    channelCount = pcmData.channels;
                    sampleRate = pcmData.samples;
                    recorder = new AudioRecorder(pcmData.samples, 16000, recordHandler);
                    audioMixer = AudioMixer.create(pcmData.samples, 16000, channelCount);
                }

                if (destroyed) {
                    return;
                }

                // Posted only after every step has succeeded and the screen still exists.
                stageHandler.sendEmptyMessage(MSG_PREPARE_DONE);
            }
        }.start();
    }

    /**
     * 初始化MediaPlayer
     *
     * @return true when prepared
     */
    private boolean preparePlayer() {
        // Rebuilds the player on each call: reset, listeners, a source from playPath, the display,
        // and then a blocking prepare. Any exception leaves it unprepared and returns false, which
        // callers use to skip start.
        boolean prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(playPath));
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prepared;
    }

    private void resumePlayback() {
        // Skips when the player is already playing or the surface is not ready, so both onResume
        // and surfaceChanged can call it. Preview loops the whole merged file; otherwise the
        // current segment loops.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && surfaceReady) {
            try {
                DubbingUtils.logDebug("continuePlay preparePlayer");
                if (preparePlayer()) {
                    if (previewing) {
                        mediaPlayer.setLooping(true);
                        mediaPlayer.start();
                    } else {
                        playSegment();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void pausePlayback() {
        // 停止预览中播放计时器
        cancelSegmentTimer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void pauseAndShowControls() {
        // 停止预览中播放计时器
        cancelSegmentTimer();
        // stopAudio returning true means a take was being replayed over tempVideoPath, so the
        // player goes back to the original video.
        if (DubbingUtils.stopAudio()) {
            // 停止了录音回放时切回原视频
            playOriginalVideo();
        }
        if (playControlLayout != null) {
            playControlLayout.setVisibility(View.VISIBLE);
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops any take replay but keeps playPath as it is, then restarts the current segment.
     */
    private void resumeSegment() {
        DubbingUtils.stopAudio();
        if (mediaPlayer != null) {
            playSegment();
        }
    }

    /**
     * Picks the card to snap to: the first fully visible card, or, when none is fully visible, the
     * card under the list's vertical middle.
     */
    private void scrollToCenteredItem() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        if (null == recyclerView || layoutManager == null) {
            return;
        }
        int top = layoutManager.findFirstCompletelyVisibleItemPosition();
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();

        if (top == -1) {
            int listViewTop = recyclerView.getTop();
            // Both sides use the parent's coordinates. A list at top 400 with height 1000 has its
            // middle at 900, and a child with top 450 and bottom 560 spans 850 to 960, so that
            // child is chosen.
            int screenCenter = listViewTop + recyclerView.getHeight() / 2;
            for (int i = 0; i <= end - start; i++) {
                View itemView = layoutManager.getChildAt(i);
                if (itemView == null) {
                    return;
                }

                int itemTop = recyclerView.getTop() + itemView.getTop();
                int itemBottom = recyclerView.getTop() + itemView.getBottom();
                if (screenCenter >= itemTop && screenCenter <= itemBottom) {
                    // start becomes the adapter position of the chosen child. If no child spans
                    // the middle, it stays at the first visible position.
                    start += i;
                    break;
                }
            }
        } else {
            start = top;
        }

        scrollToItem(start);
    }

    /**
     * Makes targetItem current and animates the cards so its top ends at the spacing gap. The
     * position must be on screen, because its child view is read.
     */
    private void scrollToItem(int targetItem) {
        currentIndex = targetItem;

        View item = layoutManager.getChildAt(targetItem - layoutManager.findFirstVisibleItemPosition());

        // Distance the card must travel: with a 15-pixel gap and the card top at 215, scrollOffset
        // is -200, and the animator runs from -200 to 0.
        scrollOffset = (int) (itemSpacing * density + 0.5f) - item.getTop();
        lastScrollOffset = scrollOffset;
        scrollAnimator = ValueAnimator.ofInt(scrollOffset, 0);
        scrollAnimator.setDuration(500).setInterpolator(new DecelerateInterpolator());
        scrollAnimator.start();

        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                // Each frame moves every child by the change since the last frame. Values of -200,
                // -120 and 0 give moves of -80 and -120, which is 200 pixels up in total. The
                // children are moved by calling layout on them directly.
                int distance = lastScrollOffset - offset;
                lastScrollOffset = offset;
                View itemView;
                for (int i = 0; i < layoutManager.getChildCount(); i++) {
                    itemView = layoutManager.getChildAt(i);
                    itemView.layout(itemView.getLeft(), itemView.getTop() + distance, itemView.getRight(), itemView.getBottom() + distance);
                }
                recyclerView.invalidate();
            }
        });

        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Rebinding moves the active record button to the new current card, and then that
                // card's segment starts looping. This also runs when the next snap cancels this
                // one, because a cancelled ValueAnimator still reports its end.
                adapter.notifyDataSetChanged();
                playSegment();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        // A tap on the video toggles playback. In preview it pauses or resumes the looping merged
        // file and shows the controls while paused; otherwise it pauses, or restarts the current
        // segment.
        if (vId == R.id.surfaceView) {
            if (mediaPlayer == null) {
                return;
            }

            if (previewing) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    if (playControlLayout != null) {
                        playControlLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mediaPlayer.start();
                    if (playControlLayout != null) {
                        playControlLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (mediaPlayer.isPlaying()) {
                    pauseAndShowControls();
                } else {
                    resumeSegment();
                }
            }
        } else if (vId == R.id.back) {
            // The top-bar back button goes through confirmExit, the same check the hardware back
            // key uses.
            if (confirmExit()) {
                cleanupAndFinish();
            }
        } else if (vId == R.id.button_save) {
            AnalyticsEvents.logEvent(this, "island_video_save");
            // After one successful publish, save only closes the screen; otherwise it uploads
            // first.
            if (saved) {
                cleanupAndFinish();
            } else {
                uploadVideo(false);
            }
        }else if (vId == R.id.button_saveandshare) {
            AnalyticsEvents.logEvent(this, "island_video_save_share");
            if (saved) {
                stageHandler.sendEmptyMessage(MSG_SAVE_AND_SHARE);
            } else {
                uploadVideo(true);
            }
        } else if (vId == R.id.button_tohome) {
            AnalyticsEvents.logEvent(this, "island_video_back");
            // Result code 400 is returned to the caller for the go-home button.
            setResult(400);
            cleanupAndFinish();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    /**
     * Cancel stops the looping task, purge drops it, and null lets playSegment create a new timer,
     * because a cancelled Timer cannot schedule again.
     */
    private void cancelSegmentTimer() {
        if (segmentTimer != null) {
            segmentTimer.cancel();
            segmentTimer.purge();
            segmentTimer = null;
        }
    }

    private void playSegment() {
        // Cancels the previous loop first so only one timer seeks the player.
        cancelSegmentTimer();
        // An index past the last subtitle plays nothing, nor does a destroyed screen.
        if (destroyed || subtitles == null || currentIndex >= subtitles.size()) {
            return;
        }

        Subtitle subtitle = subtitles.get(currentIndex);
        long duration = subtitle.endTime - subtitle.startTime;

        mediaPlayer.seekTo(subtitle.startTime);
        mediaPlayer.start();

        // The timer runs at once and then every segment length, seeking back to the start each
        // time, so a segment from 12000 to 15500 ms restarts every 3500 ms. It reads currentIndex
        // on each run, so changing the card also changes which segment it jumps to.
        segmentTimer = new Timer();
        segmentTimer.schedule(new TimerTask() {
            public void run() {
                if (null == mediaPlayer) {
                    return;
                }
                Subtitle subtitle = subtitles.get(currentIndex);
                mediaPlayer.seekTo(subtitle.startTime);
                mediaPlayer.start();
            }
        }, 0, duration);

        if (playControlLayout != null) {
            playControlLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updateProgressUi() {
        if (mediaPlayer == null || seekBar == null || startTimeText == null || endTimeText == null) {
            return;
        }

        int pos = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        startTimeText.setText(String.valueOf(SubtitleParser.formatClock((long) pos)));
        endTimeText.setText(String.valueOf(SubtitleParser.formatClock((long) duration)));

        if (duration > 0) {
            // Scales the position to the bar's range: 30000 ms of 120000 with a max of 100 gives
            // 25. A zero duration skips the bar to avoid dividing by zero.
            long pos1 = pos * seekBar.getMax() / duration;
            seekBar.setProgress((int) pos1);
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // merged is cleared because a new take makes any earlier output stale. The video switches
        // to tempVideoPath, blockLayout stops touches, and the recorder writes to the segment's
        // path and reports back through recordHandler.
        AnalyticsEvents.logEvent(this, "island_video_record");
        merged = false;
        pausePlayback();
        DubbingUtils.stopAudio();
        playPath = tempVideoPath;
        blockLayout.setVisibility(View.VISIBLE);
        Subtitle subtitle = subtitles.get(currentIndex);
        // The recording lasts exactly the segment length; both the progress bar and the delayed
        // stop in recordHandler use this value.
        recordDuration = subtitle.endTime - subtitle.startTime;
        recorder.start(subtitle.audioPath);
    }

    /**
     * 播放录制片段
     *
     * @param position
     */
    private void playRecording(final int position) {
        // Does nothing for an out-of-range position or a missing file.
        if (subtitles == null || position >= subtitles.size()
                || !new File(subtitles.get(position).audioPath).exists()) {
            return;
        }

        playTempVideo();
        // Plays the take as separate audio over tempVideoPath while the segment loops. When the
        // take finishes, or fails to start, the player goes back to the original video.
        if (DubbingUtils.playAudio(subtitles.get(position).audioPath, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playOriginalVideo();
            }
        })) {
            playSegment();
        } else {
            ToastUtils.showToast("录音播放失败，请重新录制～");
            playOriginalVideo();
        }
    }

    private void playOriginalVideo() {
        // Re-prepares only when the path changes, because preparePlayer resets the player and
        // would lose its position.
        if (!playPath.equals(videoPath)) {
            pausePlayback();
            playPath = videoPath;
            preparePlayer();
        }
    }

    private void playTempVideo() {
        if (!playPath.equals(tempVideoPath)) {
            pausePlayback();
            playPath = tempVideoPath;
            preparePlayer();
        }
    }

    /**
     * Refuses while a mix is running or until every card is recorded. A merged flag with a
     * non-empty output file goes straight to the preview; a merged flag without that file is
     * cleared and the mix runs again.
     */
    private void finishDubbing() {
        if (mixing) {
            ToastUtils.showToast("正在合成视频，请稍等～");
            return;
        }

        if (!allDubbed) {
            ToastUtils.showToast("要完成所有卡片的配音哦～");
            return;
        }

        if (merged) {
            File f = new File(outputPath);
            if (f.exists() && f.length() > 0) {
                stageHandler.sendEmptyMessage(MSG_PLAY_MERGED);
                return;
            }
            merged = false;
        }
        mixing = true;
        showLoading();
        new Thread() {
            public void run() {
                // Mixes off the main thread. mixing is cleared only after the result message is
                // posted, and tempFiles are deleted whether the mix passed or failed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    merged = mergeVideoWithAac();
                } else {
                    merged = synthesizeVideo();
                }

                if (merged) {
                    stageHandler.sendEmptyMessage(MSG_PLAY_MERGED);
                } else {
                    stageHandler.sendEmptyMessage(MSG_MIX_FAILED);
                }
                mixing = false;

                for (String file : tempFiles) {
                    File f = new File(file);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }.start();
    }

    /**
     * Builds the final video in four steps, each returning false on failure. It decodes each
     * recording to PCM, widening it to two channels when the original has two, and mixes these
     * into the original PCM by their time ranges. It then encodes the mix to AAC and muxes it with
     * the downloaded video into outputPath.
     */
    @RequiresApi(api = 16)
    private boolean synthesizeVideo() {
        boolean merged = false;
        List<MixAudioFile> validFiles = new ArrayList<>();
        // 混音前，将所有录音片段转成pcm文件，原音频为双声道时再转成双声道
        for (int i = 0; i < subtitles.size(); i++) {
            String pcmPath = subtitles.get(i).audioPath + "pcm";
            MixAudioFile f = new MixAudioFile();
            f.path = pcmPath;
            f.startTime = subtitles.get(i).startTime;
            f.endTime = subtitles.get(i).endTime;
            // The entry is added before decoding, and its path becomes final only after the
            // optional two-channel step replaces it.
            validFiles.add(f);
            if (AudioUtils.decode(subtitles.get(i).audioPath, pcmPath) == null) {
                // 音频转pcm失败
                DubbingUtils.logError("audioToPcm fail audioPath = " + subtitles.get(i).audioPath);
                return merged;
            }
            tempFiles.add(f.path);
            if (channelCount == 2) {
                f.path = pcmPath + "2";
                tempFiles.add(f.path);
                if (!AudioUtils.convertFile(pcmPath, f.path)) {
                    DubbingUtils.logError("toTwoAudioChannel fail pcmpath = " + pcmPath);
                    return merged;
                }
            }
        }

        // mix pcm
        String mixPath = pcmPath + "mix";
        tempFiles.add(mixPath);
        // pcmPath here is the field holding the original audio's PCM, because the loop's local of
        // that name is out of scope. The mix is written beside it with "mix" appended, and any
        // non-zero return counts as failure.
        int error = audioMixer.mix(pcmPath, validFiles, mixPath);
        if (error != 0) {
            DubbingUtils.logError("mixPcms fail error = " + error + ", audioPcmPath = " + pcmPath);
            return merged;
        }

        // mixed pcm to aac
        String aacPath = mixPath + "aac";
        tempFiles.add(aacPath);

        // Encodes with the original's sample rate and channel count so the new track matches the
        // source.
        if (!AudioUtils.convert(mixPath, aacPath, sampleRate, channelCount)) {
            DubbingUtils.logError("mixPcms fail audioPcmPath = " + pcmPath);
            return merged;
        }

        // 合成音频
        if (!Mp4Merger.addAudioTrack(videoPath, aacPath, outputPath)) {
            // The muxer pairs videoPath, not the split track, with the new AAC.
            DubbingUtils.logError("mergeMp4AAC fail");
            return merged;
        }
        return true;
    }

    private boolean mergeVideoWithAac() {
        // Pairs the video with the file at segmentPrefix followed by "0.aac", without any mixing.
        String aacPath = segmentPrefix + 0 + ".aac";
        // 合成音频
        return Mp4Merger.addAudioTrack(videoPath, aacPath, outputPath);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // confirmExit returns false in every branch, so a back press is consumed here, and any
        // exit happens inside confirmExit or after the notice screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return confirmExit() ? super.dispatchKeyEvent(event) : false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Checks in this order: a running mix warns, preview returns to editing, a running upload
     * warns, and a saved result closes. Otherwise it opens a notice screen with request code 1,
     * whose wording depends on allDubbed.
     */
    private boolean confirmExit() {
        if (mixing) {
            ToastUtils.showToast("正在合成视频，请稍等～");
        } else if (previewing) {
            returnToEditing();
        } else if (uploading) {
            ToastUtils.showToast("正在上传视频，请稍等～");
        } else if (saved) {
            ToastUtils.showToast("保存成功～");
            cleanupAndFinish();
        } else if (allDubbed) {
            Intent intent = new Intent(this, DubNoticeActivity.class);
            intent.putExtra("notice", "现在退出则数据不会保存，是否留在该页面预览配音？");
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, DubNoticeActivity.class);
            intent.putExtra("notice", "您还没有完成配音，是否继续配音？");
            startActivityForResult(intent, 1);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The notice screen answers 2000 to confirm leaving; any other answer keeps the screen
        // open.
        if (requestCode == 1 && resultCode == 2000) {
            cleanupAndFinish();
        }
    }

    /**
     * Hides the card list, shows the preview bar and loops outputPath. previewing makes
     * resumePlayback and video taps treat the whole file as one loop.
     */
    private void showMergedPreview() {
        previewing = true;
        hideLoading();
        ToastUtils.showToast("合成成功～");
        recyclerView.setVisibility(View.INVISIBLE);
        previewLayout.setVisibility(View.VISIBLE);
        pausePlayback();
        playPath = outputPath;
        if (preparePlayer()) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            playControlLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * playOriginalVideo reloads videoPath, since playPath is outputPath at this point, but it does
     * not start playback.
     */
    private void returnToEditing() {
        previewing = false;
        playOriginalVideo();
        recyclerView.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.INVISIBLE);
    }

    private void cleanupAndFinish() {
        pausePlayback();
        // Deletes only cacheFiles, that is the split tracks, recordings and original PCM, and
        // leaves the downloaded sources and outputPath in place.
        for (String file : cacheFiles) {
            File f = new File(file);
            if (f.exists()) {
                f.delete();
            }
        }

        finish();
    }

    /**
     * 上传视频，包含两步：上传视频文件、通知服务器发布成功
     *
     * @param share 是否在上传完成之后打开分享界面
     */
    private void uploadVideo(final boolean share) {
        // uploading makes confirmExit warn instead of leaving. It is cleared on upload failure and
        // after the publish request.
        uploading = true;
        playControlLayout.setVisibility(View.VISIBLE);
        showLoading();
        new Thread() {
            @Override
            public void run() {
                String ossPlayId = null;
                try {
                    String bucketName = detail.upload_info.bucket;
                    String objectKey = detail.upload_info.object_name;
                    // Uploads outputPath to the bucket and object name given in DubbingDetail; the
                    // returned id becomes video_url in the publish request.
                    ossPlayId = OssManager.uploadVideo(outputPath, bucketName, objectKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    uploading = false;
                    stageHandler.sendEmptyMessage(MSG_PUBLISH_FAILED);
                    return;
                }

                try {
                    List params = new ArrayList<>();
                    params.add(new Pair("action", "publish_user_dubbing"));
                    params.add(new Pair("id", String.valueOf(dubbingId)));
                    // The publish request always sends the fixed score "91".
                    params.add(new Pair("score", "91"));
                    params.add(new Pair("video_url", ossPlayId));
                    // Only an isSuccessful response counts. Exceptions and failed responses both
                    // end in the same failure toast.
                    if (HttpManager.getInstance().execute(
                            RequestInfo.create("POST", ApiConfig.HIMI_URL).addParams(params)).isSuccessful()) {
                        if (share) {
                            stageHandler.sendEmptyMessage(MSG_SAVE_AND_SHARE);
                        } else {
                            stageHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
                        }
                    } else {
                        stageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }

                uploading = false;
            }
        }.start();
    }

    /**
     * 打开分享视频界面
     */
    private void shareVideo() {
        // Without detail there is nothing to share, so it closes like a plain save.
        if (null == detail) {
            ToastUtils.showToast("保存成功～");
            cleanupAndFinish();
            return;
        }
        ShareAction shareAction = new ShareAction(this);
        com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(detail.share_info.publish_url);
        web.setTitle(detail.share_info.publish_title);
        web.setThumb(new com.umeng.socialize.media.UMImage(getApplicationContext(),
                ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap()));
        web.setDescription(detail.share_info.publish_desc);
        // Every share callback except onStart closes the screen, whether the share succeeded,
        // failed or was cancelled.
        shareAction.withMedia(web)
                .setDisplayList(com.umeng.socialize.bean.SHARE_MEDIA.QQ, com.umeng.socialize.bean.SHARE_MEDIA.QZONE,
                        com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                        ToastUtils.showToast("分享成功～");
                        cleanupAndFinish();
                    }

                    @Override
                    public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, Throwable throwable) {
                        ToastUtils.showToast("分享失败...");
                        cleanupAndFinish();
                    }

                    @Override
                    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                        ToastUtils.showToast("分享取消...");
                        cleanupAndFinish();
                    }
                }).open();
    }

    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    private void hideLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds one card per subtitle. getItemCount reads subtitles, so the adapter is created only
     * after the worker has parsed them.
     */
    public class SrtAdapter extends RecyclerView.Adapter<SparseViewHolder> {

        @Override
        public SparseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SparseViewHolder(LayoutInflater.from(DubbingShowActivity.this).inflate(R.layout.adapter_item_srt, parent, false));
        }

        @Override
        public int getItemCount() {
            return subtitles.size();
        }

        @Override
        public void onBindViewHolder(SparseViewHolder holder, final int position) {
            final Subtitle subtitle = subtitles.get(position);
            // 上滑提示
            if (position == 0) {
                // Only the first card shows the tips_up view, and only the last card shows
                // tips_down and the done button.
                holder.findView(R.id.tips_up).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.tips_up).setVisibility(View.GONE);
            }

            if (position == subtitles.size() - 1) {
                holder.findView(R.id.tips_down).setVisibility(View.VISIBLE);
                ImageView done = (ImageView) holder.findView(R.id.done);
                done.setVisibility(View.VISIBLE);
                // allDubbed is recomputed whenever the last card is bound; this is how recordings
                // made after loading reach finishDubbing and confirmExit.
                allDubbed = true;
                for (Subtitle st : subtitles) {
                    if (!st.recorded) {
                        allDubbed = false;
                        break;
                    }
                }
                if (allDubbed) {
                    done.setImageResource(R.mipmap.dub2_button_predub2);
                } else {
                    done.setImageResource(R.mipmap.dub2_button_predub1);
                }
                holder.findView(R.id.done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsEvents.logEvent(DubbingShowActivity.this, "island_video_finish");
                        pauseAndShowControls();
                        finishDubbing();
                    }
                });
            } else {
                holder.findView(R.id.tips_down).setVisibility(View.GONE);
            }

            TextView index = (TextView) holder.findView(R.id.index);
            index.setText((position + 1) + "/" + getItemCount());
            TextView subtitleEN = (TextView) holder.findView(R.id.subtitleEN);
            subtitleEN.setText(subtitle.text);
            TextView subtitleCN = (TextView) holder.findView(R.id.subtitleCN);
            subtitleCN.setText(subtitle.secondText);

            TextView tv_length = (TextView) holder.findView(R.id.tv_length);
            tv_length.setText(subtitle.duration);

            View play = holder.findView(R.id.btn_play);
            ProgressBar progressBar = (ProgressBar) holder.findView(R.id.record_progressbar);
            // A recorded card shows a full bar and its play button.
            if (subtitle.recorded) {
                progressBar.setProgress(100);
                play.setVisibility(View.VISIBLE);
            } else {
                progressBar.setProgress(0);
                play.setVisibility(View.INVISIBLE);
            }

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playRecording(position);
                }
            });

            ImageView record = (ImageView) holder.findView(R.id.btn_record);
            // Only the current card's record button starts recording. The others show the inactive
            // image and are made non-clickable.
            if (position == currentIndex) {
                record.setImageResource(R.mipmap.dub2_button_dub2);
                record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        /**
                         * 1. 暂停当前播放视频
                         * 2. 开启录音功能
                         */
                        startRecording();
                    }
                });
            } else {
                record.setImageResource(R.mipmap.dub2_button_dub3);
                record.setClickable(false);
            }

            // Tapping another card snaps to it and makes it current.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position != currentIndex) {
                        scrollToItem(position);
                    }
                }
            });
        }
    }
}
