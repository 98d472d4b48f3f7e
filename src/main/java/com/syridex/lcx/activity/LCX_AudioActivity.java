/*
 * Plays a list of story episodes through audioBinder from AudioBaseActivity and keeps the
 * controls, seek bar, time labels and episode list in step with it. onCreate reads an "id" extra:
 * a nonzero value means single-episode mode with the list and more button hidden, while zero means
 * the list is shown and all episodes are fetched from the network. Once episodes exist,
 * playEpisodes hands them to the binder and starts playback. Each EmptyEventQ posted on RxBus then
 * refreshes titles, buttons and list selection from the binder's current index. Position callbacks
 * move the seek bar and labels, and onPlayerReady either moves to the next episode or, in single
 * mode, leaves with a result.
 */
package com.syridex.lcx.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.file.ResourceUtils;
import com.syridex.file.ScreenUtils;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.AudioBaseActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.Episodes;
import com.syridex.core.audio.LCXEpisode;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.AnimationHelper;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.KeepResultIntents;
import com.syridex.lcx.R;
import com.syridex.lcx.adapter.EpisodeAdapter;
import com.syridex.lcx.widget.FlowerView;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.EmptyEventQ;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Random;

public class LCX_AudioActivity extends AudioBaseActivity implements View.OnClickListener {

    private View playView;
    private View voiceView;
    /**
     * Layout params for the voice disc and the play panel in two arrangements: the shown pair is
     * used while the episode list is visible and the hidden pair while it is gone.
     * initLayoutParams fills all four.
     */
    private RelativeLayout.LayoutParams voiceParamsShown;
    private RelativeLayout.LayoutParams voiceParamsHidden;
    private RelativeLayout.LayoutParams playParamsShown;
    private RelativeLayout.LayoutParams playParamsHidden;
    private TextView tvTimeCurrent;
    private TextView tvTimeTotal;

    private SeekBar seekBar;
    private ImageView btnPre;
    private ImageView btnPlay;
    private ImageView btnNext;
    private ObjectAnimator rotateAnimator;
    /**
     * Asset path of the background track, also used as the key for playing, pausing and releasing
     * it in SoundManager.
     */
    private final String audioPath = "sound/StoryWorld.mp3";

    private ArrayList<Episodes.EpisodeID> episodes;

    /**
     * Index the binder starts from; it stays 0 unless single mode finds the requested id at
     * another position in the list.
     */
    private int startIndex;
    /**
     * RxBus subscription that drives updatePlayer; it is disposed in onDestroy.
     */
    private Disposable subscription;
    private ListView episodeListView;
    private TextView episodeCurrentText;
    private TextView episodePreText;
    private TextView episodeNextText;
    private ImageView ivVoice;
    private FlowerView flowerView;
    private EpisodeAdapter episodeAdapter;
    private RelativeLayout.LayoutParams moreButtonParams;
    private ImageView btnMore;
    private View listContainer;
    /**
     * True only until the first EmptyEventQ arrives, so the disc rotation is started once rather
     * than restarted on every track change.
     */
    private boolean autoPlay = true;

    private boolean singleEpisode;
    private int episodeId;
    /**
     * Bottom paddings of the play panel for each arrangement, read from resources once when the
     * instance is constructed.
     */
    private int bottomPaddingHide = (int) ResourceUtils.getDimension(R.dimen.rl_play_bottompadding_hide);
    private int bottomPaddingShow = (int) ResourceUtils.getDimension(R.dimen.rl_play_bottompadding_show);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.lcx_activity_audio);

        // initViews must run before initPlayerControls, because the rotation animator targets
        // voiceView and the seek bar listener is attached to seekBar.
        initViews();
        initPlayerControls();
        ConfigPrefs.getInstance().putBoolean("lock_screen", true);

        Intent intent = getIntent();

        // A missing extra yields 0, which selects full-list mode; any other value is an episode id
        // to play on its own.
        episodeId = intent.getIntExtra("id", 0);
        if (episodeId != 0) {
            singleEpisode = true;
            hideEpisodeList();
            btnMore.setVisibility(View.GONE);
        } else {
            showEpisodeList();
        }
    }

    /**
     * Takes the shown params from the views as inflated, and builds WRAP_CONTENT params with
     * resource margins if a view has none. The hidden params pin the voice disc to the bottom edge
     * and the play panel to the bottom-right corner. voiceView and playView must already be found.
     */
    private void initLayoutParams() {
        voiceParamsShown = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
        if (voiceParamsShown==null){
            voiceParamsShown=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            voiceParamsShown.leftMargin=(int) ResourceUtils.getDimension(R.dimen.rl_voice_leftmargin_show);
            voiceParamsShown.topMargin=(int) ResourceUtils.getDimension(R.dimen.rl_voice_topmargin_show);
        }
        voiceParamsHidden = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        voiceParamsHidden.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        voiceParamsHidden.leftMargin=(int) ResourceUtils.getDimension(R.dimen.rl_voice_leftmargin_hide);
        voiceParamsHidden.bottomMargin=(int) ResourceUtils.getDimension(R.dimen.rl_voice_bottommargin_hide);

        playParamsShown = (RelativeLayout.LayoutParams) playView.getLayoutParams();
        if (playParamsShown==null){
            playParamsShown=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            playParamsShown.leftMargin=(int) ResourceUtils.getDimension(R.dimen.rl_play_leftmargin_show);

        }
        playParamsHidden = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playParamsHidden.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playParamsHidden.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playParamsHidden.rightMargin=(int) ResourceUtils.getDimension(R.dimen.rl_play_rightmargin_hide);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is stored under the class's simple name and this class never clears it, so the
        // background track plays only on a resume that finds it unset, not on every resume.
        if (!ConfigPrefs.getInstance().getBoolean(getClass().getSimpleName(),false)){
            SoundManager.getInstance().playMusic(audioPath, false);
            ConfigPrefs.getInstance().putBoolean(getClass().getSimpleName(),true);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Pauses the background track whenever the activity leaves the foreground.
        SoundManager.getInstance().pauseMusic(audioPath);

    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost.
        flowerView.start();
    }

    private void initViews() {


        tvTimeCurrent = (TextView) findView(R.id.tv_time_current);
        tvTimeTotal = (TextView) findView(R.id.tv_time_total);
        listContainer = findView(R.id.rl_list);
        playView = findView(R.id.rl_play);
        episodeListView = (ListView) findView(R.id.list);
        btnMore = (ImageView) findView(R.id.btn_more);
        btnMore.setOnClickListener(this);
        seekBar = (SeekBar) findView(R.id.seek_bar);

        episodeCurrentText = (TextView) findView(R.id.episode_current);
        episodePreText = (TextView) findView(R.id.episode_pre);
        episodeNextText = (TextView) findView(R.id.episode_next);
        voiceView = findView(R.id.rl_voice);
        ivVoice = (ImageView) findView(R.id.iv_voice);

        btnPre = (ImageView) findView(R.id.btn_pre);
        btnPlay = (ImageView) findView(R.id.btn_play);
        btnNext = (ImageView) findView(R.id.btn_next);
        flowerView = (FlowerView) findView(R.id.flowerview);

        btnPre.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        findView(R.id.btn_back).setOnClickListener(this);
        initMonsters();
        initLayoutParams();
    }

    /**
     * Starts three looping animations on the monster views and slides the cart view from offset 0
     * to minus half the screen width, with a duration of 20000.
     */
    private void initMonsters() {
        ImageLoader.loadLoopingAnimation((SimpleDraweeView) findView(R.id.himipark_monster1), R.raw.himipark_monster1);
        ImageLoader.loadLoopingAnimation((SimpleDraweeView) findView(R.id.himipark_monster2), R.raw.himipark_monster2);
        ImageLoader.loadLoopingAnimation((SimpleDraweeView) findView(R.id.himipark_monster3), R.raw.himipark_monster3);
        AnimationHelper.slideXOn(0, -ScreenUtils.screenWidth / 2, 20000, findView(R.id.rl_cart));
    }

    private void initPlayerControls() {
        setupRotateAnimation();

        // Only the end of a drag seeks; progress changes during the drag are ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if (audioBinder != null) {
                    // Progress runs from 0 to 100, so it is passed as a fraction: progress 40
                    // seeks to 0.4.
                    audioBinder.seekTo(((float) seekBar.getProgress()) / 100);
                }
            }
        });


        // Each EmptyEventQ on the bus refreshes the player UI from the binder; only the first one
        // passes true and starts the disc rotation.
        subscription = RxBus.getInstance().toObservable(EmptyEventQ.class).subscribe(new Consumer<EmptyEventQ>() {
            @Override public void accept(EmptyEventQ emptyEventQ) throws Exception {
                updatePlayer(autoPlay);
                autoPlay = false;
            }
        });

    }

    private void setupRotateAnimation() {
        // Spins the voice disc one full turn every 10000 ms, forever, at constant speed because of
        // the linear interpolator.
        rotateAnimator = ObjectAnimator.ofFloat(voiceView, "rotation", 0, 360);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setDuration(10000);
        rotateAnimator.setInterpolator(new LinearInterpolator());

    }

    /**
     * Hook from the base activity that starts loading the episodes.
     */
    @Override protected void initLoadingViews() {
        loadEpisodes();
    }

    /**
     * In single mode this builds a one-element list from episodeId without a network call.
     * Otherwise it requests all episodes and plays them once the response arrives.
     */
    private void loadEpisodes() {

        if (singleEpisode) {
            episodes = new ArrayList<Episodes.EpisodeID>();
            episodes.add(new Episodes.EpisodeID(episodeId));
            playEpisodes();
        } else {
            ApiRequest request = ApiRequest.create(1, ApiConfig.HIMI_URL);
            // The request caches its response, emits only once, and parses the body as Episodes.
            ApiRequest disposable = request.setCache(true).setEmitOnce(true).setResponseType(new TypeToken<Episodes>() {
            }.getType()).addParams(new String[]{"action", "story_all_episodes"}).subscribe(new RxSubscriber() {
                @Override public void onNext(Object episodes) {
                    handleEpisodes((Episodes) episodes);
                }

                public void handleEpisodes(Episodes episodes) {
                    super.onNext(episodes);
                    LCX_AudioActivity.this.episodes = episodes.episodes;

                    // A null or empty list shows a toast and closes the activity, so playEpisodes
                    // never receives an empty list from this path.
                    if (null == LCX_AudioActivity.this.episodes || LCX_AudioActivity.this.episodes.size() == 0) {
                        ToastUtils.showToast("数据为空");
                        finish();
                        return;
                    }

                    playEpisodes();
                }
            }.setShowLoading(true));

            // Registered with the base activity through addSubscription.
            addSubscription(disposable);
        }
    }

    /**
     * Does nothing while audioBinder is null. The adapter is set up before the binder gets the
     * list so that updatePlayer has rows to mark. In single mode the list holds only the requested
     * id, so the search finds index 0 and start() is used.
     */
    private void playEpisodes() {
        if (audioBinder != null) {
            setupEpisodeAdapter();

            audioBinder.setEpisodes(episodes);

            if (singleEpisode) {
                audioBinder.setSingleMode(true);
                int size = this.episodes.size();

                for (int i = 0; i < size; i++) {
                    if (this.episodes.get(i).id == episodeId) {
                        startIndex = i;
                        break;
                    }
                }
            }

            if (startIndex == 0) {
                audioBinder.start();
            } else {
                audioBinder.startAt(startIndex);
            }
        }
    }

    /**
     * Creates the list adapter and its click handler once; later calls only swap in the new data.
     * Tapping row n asks the binder to play index n.
     */
    private void setupEpisodeAdapter() {
        if (episodeAdapter == null) {
            episodeAdapter = new EpisodeAdapter(episodes);
            episodeListView.setAdapter(episodeAdapter);
            episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (audioBinder != null) {
                        audioBinder.playAt(position);
                    }
                }
            });
        } else {
            episodeAdapter.setData(episodes);
        }
    }

    /**
     * Shows the list and switches to the shown layout. The more button becomes a close icon
     * shifted left by the list width so it sits beside the list, and the separate current-episode
     * title is hidden.
     */
    private void showEpisodeList() {
        btnMore.setImageResource(R.drawable.lcx_btn_close);
        // The button's params are captured on first use and reused for every later toggle.
        if (moreButtonParams==null){
            moreButtonParams = (RelativeLayout.LayoutParams) btnMore.getLayoutParams();
        }
        moreButtonParams.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.lcx_list_width);
        btnMore.setLayoutParams(moreButtonParams);
        listContainer.setVisibility(View.VISIBLE);
        playView.setLayoutParams(playParamsShown);
        playView.setPadding(0, 0, 0, bottomPaddingShow);
        voiceView.setLayoutParams(voiceParamsShown);
        episodeCurrentText.setVisibility(View.GONE);
    }

    /**
     * Mirror of showEpisodeList: the more icon goes back to the right edge, the list is gone, the
     * play panel and disc take their hidden positions, and the current title is shown.
     */
    private void hideEpisodeList() {

        btnMore.setImageResource(R.drawable.lcx_btn_more);
        if (moreButtonParams==null){
            moreButtonParams = (RelativeLayout.LayoutParams) btnMore.getLayoutParams();
        }
        moreButtonParams.rightMargin = 0;
        btnMore.setLayoutParams(moreButtonParams);
        listContainer.setVisibility(View.GONE);
        playView.setLayoutParams(playParamsHidden);
        playView.setPadding(0, 0, 0, bottomPaddingHide);
        voiceView.setLayoutParams(voiceParamsHidden);
        episodeCurrentText.setVisibility(View.VISIBLE);
    }

    private void refreshPlayer() {
        updatePlayer(false);
    }

    /**
     * Reads the current episode from the binder and updates the title, disc image, previous and
     * next buttons, list selection and play icon. It does nothing while audioBinder is null and
     * needs episodeAdapter to exist, which playEpisodes sets up before playback starts.
     */
    private void updatePlayer(boolean startAnimation) {
        if (audioBinder != null) {

            AnalyticsEvents.logEvent(this, "island_storyword_audioplay");


            // Resets the seek bar for the new episode; onPlaybackChanged moves it on from here.
            seekBar.setProgress(0);
            LCXEpisode episodeInfo = audioBinder.getCurrentEpisode();
            episodeCurrentText.setText(episodeInfo.episode.name);
            ImageLoader.loadImageUri(episodeInfo.episode.play_pic, ivVoice);
            int position = audioBinder.getCurrentIndex();
            // Index 0 has no previous episode, so enablePrevious, which reads index minus one, is
            // reached only from index 1 upward.
            if (position == 0) {
                disablePrevious();
            } else {
                enablePrevious();
            }
            if (audioBinder.hasNext()) {
                enableNext();
            } else {
                disableNext();
            }
            episodeAdapter.setSelectedPosition(position);
            episodeListView.smoothScrollToPosition(position);
            btnPlay.setImageResource(R.drawable.lcx_btn_pause);
            if (startAnimation) {
                rotateAnimator.start();
            }
            randomizeVoiceBackground();
        }
    }

    /**
     * nextInt(9) + 1 gives a value from 1 to 9, and each value picks the matching background; 1
     * has no case and keeps the default bg_1.
     */
    private void randomizeVoiceBackground() {
        int resID = R.drawable.lcx_voice_bg_1;
        switch (new Random().nextInt(9) + 1) {
            case 2:
                resID = R.drawable.lcx_voice_bg_2;
                break;
            case 3:
                resID = R.drawable.lcx_voice_bg_3;
                break;
            case 4:
                resID = R.drawable.lcx_voice_bg_4;
                break;
            case 5:
                resID = R.drawable.lcx_voice_bg_5;
                break;
            case 6:
                resID = R.drawable.lcx_voice_bg_6;
                break;
            case 7:
                resID = R.drawable.lcx_voice_bg_7;
                break;
            case 8:
                resID = R.drawable.lcx_voice_bg_8;
                break;
            case 9:
                resID = R.drawable.lcx_voice_bg_9;
                break;
        }
        voiceView.setBackgroundResource(resID);
    }

    private void enablePrevious() {
        btnPre.setAlpha(1F);
        btnPre.setClickable(true);
        episodePreText.setVisibility(View.VISIBLE);
        // Reached only when the current index is above 0, so index minus one is a valid position.
        episodePreText.setText(episodes.get(audioBinder.getCurrentIndex() - 1).name);
    }

    private void disablePrevious() {
        btnPre.setAlpha(0.5F);
        btnPre.setClickable(false);
        episodePreText.setVisibility(View.INVISIBLE);
    }

    private void enableNext() {
        btnNext.setAlpha(1F);
        btnNext.setClickable(true);
        episodeNextText.setVisibility(View.VISIBLE);
        // Reached only when hasNext() is true, so index plus one is expected to exist in episodes.
        episodeNextText.setText(episodes.get(audioBinder.getCurrentIndex() + 1).name);
    }

    private void disableNext() {
        btnNext.setAlpha(0.5F);
        btnNext.setClickable(false);
        episodeNextText.setVisibility(View.INVISIBLE);
    }

    /**
     * Animator pause and resume exist only from API 19 (KITKAT); on older devices the disc keeps
     * spinning while playback is paused.
     */
    private void pausePlayback() {
        audioBinder.pause();
        btnPlay.setImageResource(R.drawable.lcx_btn_play);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rotateAnimator.pause();
        }
    }

    private void resumePlayback() {
        audioBinder.resume();
        btnPlay.setImageResource(R.drawable.lcx_btn_pause);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rotateAnimator.resume();
        }
    }

    private void playPrevious() {
        audioBinder.playPrevious();
    }

    private void playNext() {

        audioBinder.playNext();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_play && audioBinder != null) {
            // Binder state 1 leads to pause and state 2 to resume; any other state makes the
            // button do nothing.
            switch (audioBinder.getState()) {
                case 1:
                    pausePlayback();
                    break;
                case 2:
                    resumePlayback();
                    break;
            }
        } else if (id == R.id.btn_next && audioBinder != null) {
            playNext();
        } else if (id == R.id.btn_pre && audioBinder != null) {
            playPrevious();
        } else if (id == R.id.btn_more) {
            if (listContainer.getVisibility() == View.VISIBLE) {
                hideEpisodeList();
            } else {
                showEpisodeList();
            }
        } else if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The lock-screen reset runs only when the activity is finishing. The cleanup below runs on
        // every destroy.
        if (isFinishing()) {
            ConfigPrefs.getInstance().putBoolean("lock_screen", false);
        }
        // Stops the endless rotation, disposes the bus subscription so later events no longer call
        // updatePlayer, and releases the background track.
        rotateAnimator.end();
        voiceView.clearAnimation();
        disposeQuietly(subscription);
        SoundManager.getInstance().releaseMusic(audioPath);
    }

    private void disposeQuietly(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Sets the result to OK first. In single mode, while the binder is still at startIndex, it
     * opens the result intent built from the "task_id" extra (0 if absent) and closes. Otherwise
     * it moves on to the next episode if there is one.
     */
    @Override public void onPlayerReady(MediaPlayer mp) {
        setResult(Activity.RESULT_OK);
        if (singleEpisode && audioBinder.getCurrentIndex() == startIndex) {
            int taskId = getIntent().getIntExtra("task_id", 0);

            startActivity(KeepResultIntents.createResultIntent(this, taskId));
            finish();
        } else {
            if (audioBinder.hasNext()) {
                playNext();
            }
        }
    }

    @Override public void onPlaybackChanged(int currentPosition, int duration) {
        if (seekBar != null) {
            // Percentage of the episode played: 30000 of 120000 ms gives 0.25 × 100 = 25. A
            // duration of 0 makes the float division NaN or Infinity, which the cast turns into 0
            // or Integer.MAX_VALUE.
            int progress = (int) ((currentPosition * 1.0F / duration) * 100);
            seekBar.setProgress(progress);

            String currentText = formatTime(currentPosition);
            String totalText = formatTime(duration);

            // The label texts are computed first and then set through runOnUiThread by a runnable
            // that captures them.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    tvTimeCurrent.setText(currentText);
                    tvTimeTotal.setText(totalText);
                }
            });
        }

    }

    /**
     * Converts milliseconds to mm:ss and drops the leftover milliseconds: 125000 becomes 125 s,
     * which is 2 min 5 s, shown as "02:05". Minutes are not capped at 59, so 3725000 gives
     * "62:05".
     */
    private String formatTime(int currentPosition) {
        int minute;
        int second;
        currentPosition = currentPosition / 1000;

        StringBuilder stringBuilder = new StringBuilder();
        minute = currentPosition / 60;
        second = currentPosition % 60;
        stringBuilder.append(twoDigits(minute)).append(":").append(twoDigits(second));
        return stringBuilder.toString();
    }

    /**
     * Pads values below 10 with a leading zero; values of 100 or more keep all their digits.
     */
    private String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
