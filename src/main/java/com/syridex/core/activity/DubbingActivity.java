/*
 * Shows the sentences of one book page as a list, plays the source audio segment of the tapped
 * sentence, records the user reading it, scores the take with the iFlytek evaluator, colors each
 * word by its score and uploads the score. onCreate reads the intent extras, picks the page with
 * selectPage and binds QuizAdapter, then taps row 0 itself after 500 ms. A row tap runs
 * selectItem, which scrolls the row to the top and calls playItem; playItem starts playback at the
 * quiz's begin offset and schedules progressRunnable to pause it after durationMs. In task mode
 * that pause is posted from the TimeEvent subscription instead. The activity and adapter share
 * currentIndex, playState, playedFlags, scores and the static SpeechManager.evaluator, and the
 * average of scores decides whether the task counts as passed.
 */
package com.syridex.core.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syridex.file.ResourceUtils;
import com.syridex.file.ScreenUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.R2;
import com.syridex.core.ToastUtils;
import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.RawBook;
import com.syridex.core.evaluate.parser.EvalResultParser;
import com.syridex.core.d.phonetics.Word;
import com.syridex.core.d.result.EvalResult;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.FontManager;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.KeepResultIntents;
import com.syridex.core.util.SpeechManager;
import com.syridex.core.util.StoragePaths;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.TimeEvent;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 跟读
 */

public class DubbingActivity extends AudioBaseActivity implements View.OnClickListener {

    /**
     * Dub type picks where playItem and getAudioPath get the audio: a script folder's first .m4a,
     * the page's audio_url played through audioBinder, or the audio_path extra. It also picks the
     * layouts.
     */
    public static final int TYPE_SCRIPT = 0;
    public static final int TYPE_TASK = 1;
    public static final int TYPE_FREE = 2;

    /**
     * States of a row's play button for the recorded take: IDLE to PLAYING on the first tap, then
     * PLAYING and PAUSED alternate, and completion or a replay of the source clip returns it to
     * IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    public static final String TAG = DubbingActivity.class.getSimpleName();

    private RawBook rawBook;
    /**
     * Sentences of the selected page, set by selectPage; stays null when no page number matches,
     * and then bindQuizzes does nothing.
     */
    private List<RawBook.QuizData.PageQuiz> quizzes;
    private int taskId;
    private int dubType;

    private String folderPath;
    private String audioPath;

    /**
     * Keyed by list position. The adapter seeds it from the quiz data, evaluator results overwrite
     * entries, and updatePassed averages it.
     */
    private SparseArray<Integer> scores = new SparseArray<>();
    /**
     * False while the source clip for that position is playing, true once progressRunnable paused
     * it or another row interrupted it; isClipPlaying scans it to block taps during a clip.
     */
    private SparseArray<Boolean> playedFlags = new SparseArray<>();

    private RecyclerView sentenceList;
    private LinearLayoutManager layoutManager;
    private Disposable scoreSubscription;

    private int startIndex;
    /**
     * Starts at -1 so the first tap on any row, position 0 included, counts as a change of row.
     */
    private int currentIndex = -1;
    /**
     * Index into rawBook.quiz_data of the selected page, used for its audio_url and file_md5 in
     * task mode.
     */
    private int quizIndex;
    /**
     * Length of the current clip in ms, from playItem, used by both the direct delay and the
     * TimeEvent delay.
     */
    private int durationMs = 0;
    /**
     * Rebuilt by every playItem call that finds a path, so removing it by reference only cancels
     * the latest clip's pause.
     */
    private Runnable progressRunnable;
    private int selectedIndex;
    /**
     * Set only by updatePassed; exitDubbing uses it to choose between the warning dialog and the
     * result screen.
     */
    private boolean passed;
    private Dialog tipsDialog;
    private QuizAdapter quizAdapter;
    private ImageView doneButton;
    private int playState;
    private MediaPlayer mediaPlayer;

    // set when the target item lies below the visible range and needs a correction after scrolling
    private boolean shouldScroll = false;
    /**
     * List position that the scroll listener aligns to the top once a downward smooth scroll has
     * run.
     */
    private int scrollTarget = 0;

    /**
     * Created with the activity on the main thread, so every delayed run here executes on the UI
     * thread; removeCallbacksAndMessages(null) drops all of them at once.
     */
    Handler handler = new Handler() {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getIntExtra("task_id", 0);
        dubType = getIntent().getIntExtra("dub_type", 0);
        // A page number, not a list index; -1 means start at the first page in quiz_data.
        startIndex = getIntent().getIntExtra("index", -1);
        rawBook = getIntent().getParcelableExtra("rawbook");
        folderPath = getIntent().getStringExtra("folder_path");
        audioPath = getIntent().getStringExtra("audio_path");
        // The dsn layout is set first and replaced only in task mode without a task id, which also
        // locks that case to portrait; every other case runs in landscape.
        setContentView(R2.layout.activity_dubbing_dsn);
        if (dubType == DubbingActivity.TYPE_TASK && taskId <= 0) {
            setContentView(R2.layout.activity_dubbing_jz);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The evaluator is created before any row can be tapped; later code re-creates it whenever
        // the static field is null.
        SpeechManager.initEvaluator();
        initViews();
        // rawBook must be non-null here, because the fallback reads quiz_data.get(0) directly.
        selectPage(startIndex != -1 ? startIndex : rawBook.quiz_data.get(0).page_num);
        bindQuizzes();
        // schedule the end of the current sentence relative to the event's timestamp
        scoreSubscription = RxBus.getInstance()
                .toObservable(TimeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TimeEvent>() {
                    @Override
                    public void accept(TimeEvent event) throws Exception {
                        // Subtracts the time since the event from the clip length. For a 3000 ms
                        // clip and an event stamped 200 ms ago, the pause runs after 2800 ms; a
                        // negative delay runs at once.
                        handler.postDelayed(progressRunnable, durationMs - (System.currentTimeMillis() - event.timeMillis));
                    }
                });
        // Preloaded so the record, success and failure sounds play without delay; onDestroy
        // unloads the same three names.
        SoundManager.getInstance().preloadEffect("sound/bad.m4a");
        SoundManager.getInstance().preloadEffect("sound/wow.mp3");
        SoundManager.getInstance().preloadEffect("sound/click.m4a");
        AnalyticsEvents.logEvent(this, "tap_talk");
    }

    private void initViews() {
        doneButton = (ImageView) findView(R2.id.btn_close);
        sentenceList = (RecyclerView) findView(R2.id.sentence_list);
        layoutManager = new LinearLayoutManager(this);
        sentenceList.setLayoutManager(layoutManager);
        // dpToPx turns 10 dp into pixels for the spacing below each row.
        sentenceList.addItemDecoration(new SpacingDecoration(ScreenUtils.dpToPx(10)));
        findView(R2.id.btn_close).setOnClickListener(this);
        // The back image is shown only for a real task, and the background image loads into it in
        // any mode that has one.
        if (taskId > 0) {
            findView(R2.id.iv_back).setVisibility(View.VISIBLE);
        }
        if (rawBook != null && !TextUtils.isEmpty(rawBook.background_img)) {
            ImageLoader.loadImageUri(rawBook.background_img, (ImageView) findViewById(R2.id.iv_back));
        }
    }

    private void selectPage(int selected) {
        // Scans the whole list, so with duplicate page numbers the last match wins; with no match
        // quizzes and quizIndex keep their previous values.
        if (rawBook != null && rawBook.quiz_data != null) {
            for (int i = 0; i < rawBook.quiz_data.size(); i++) {
                if (rawBook.quiz_data.get(i) != null && rawBook.quiz_data.get(i).page_num == selected) {
                    quizIndex = i;
                    quizzes = rawBook.quiz_data.get(i).page_quiz;
                }
            }
        }
    }

    private void bindQuizzes() {
        if (quizzes != null) {
            // The adapter, click listener and scroll listener are attached once; a later page only
            // swaps the adapter's list.
            if (quizAdapter == null) {
                quizAdapter = new QuizAdapter(quizzes);
                sentenceList.setAdapter(quizAdapter);
                quizAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap on the row that is already current does nothing here; otherwise
                        // every pending runnable is cleared, including the old clip's pause and
                        // the 500 ms auto tap, before the new row is selected.
                        if (currentIndex != position) {
                            handler.removeCallbacksAndMessages(null);
                            selectItem(position);
                        }
                        // Assigned after selectItem so selectItem still sees the previous row in
                        // currentIndex.
                        currentIndex = position;
                    }
                });
                sentenceList.addOnScrollListener(new ScrollListener());
            } else {
                quizAdapter.setQuizzes(quizzes);
            }
            // Auto-starts the first sentence after 500 ms, but only if row 0 has been laid out and
            // the audio service binder is connected; otherwise nothing plays until the user taps.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layoutManager.findViewByPosition(0) != null && audioBinder != null) {
                        layoutManager.findViewByPosition(0).performClick();
                    }
                }
            }, 500);
        }
    }

    private void selectItem(final int index) {
        selectedIndex = index;
        // Redraws all rows so only this one shows its record controls.
        quizAdapter.selectIndex(index);
        // The short delay lets the redraw from selectIndex settle before the row positions are
        // measured.
        sentenceList.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(index);
            }
        }, 20);

        // Stops any recording still running for the previous row so its result cannot arrive after
        // the switch.
        if (SpeechManager.evaluator != null) {
            SpeechManager.evaluator.cancel();
        }

        // If a clip is still marked as playing, its pause is dropped and the old row is marked
        // finished; without this the new row would stay blocked by isClipPlaying.
        if (isClipPlaying()) {
            handler.removeCallbacks(progressRunnable);
            playedFlags.put(currentIndex, true);
        }

        playItem(index);
    }

    private void scrollToPosition(int position) {
        // With rows 2 to 5 visible, a target of 4 is child 2, and scrolling by that child's top
        // brings it to the top. A target of 8 lies below the range, so the code scrolls toward it
        // and the scroll listener finishes the alignment.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position < firstItem) {
            sentenceList.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int top = sentenceList.getChildAt(position - firstItem).getTop();
            sentenceList.smoothScrollBy(0, top);
        } else {
            sentenceList.smoothScrollToPosition(position);
            scrollTarget = position;
            shouldScroll = true;
        }
    }

    private void playItem(final int index) {
        // An out-of-range index returns silently without touching the flags or the runnable.
        if (index < 0 || index > quizzes.size() - 1) {
            return;
        }
        final RawBook.QuizData.PageQuiz quiz = quizzes.get(index);

        if (SpeechManager.evaluator == null) {
            SpeechManager.initEvaluator();
        }
        // No clip starts while a take is being evaluated; the toast asks the user to wait.
        if (SpeechManager.evaluator != null && SpeechManager.evaluator.isEvaluating()) {
            ToastUtils.showToast("评测中，请稍后再试···");
            return;
        }

        final String path = getAudioPath();
        // For begin 1200 and end 4500 the clip lasts 3300 ms.
        durationMs = quiz.audio.end - quiz.audio.begin;
        // With no audio path nothing plays and the previous progressRunnable is kept.
        if (!TextUtils.isEmpty(path)) {
            playedFlags.put(index, false);
            // Script and free modes play the same way: pause whatever plays, then start the file
            // at the clip's begin offset without looping.
            if (dubType == TYPE_SCRIPT) {
                SoundManager.getInstance().pauseCurrentMusic();
                SoundManager.getInstance().playMusicFrom(path, false, quiz.audio.begin);
            } else if (dubType == TYPE_TASK) {
                if (audioBinder != null) {
                    // Task mode plays the remote page audio through the bound service, passing the
                    // page's file_md5 along with the URL.
                    audioBinder.play(path, quiz.audio.begin, rawBook.quiz_data.get(quizIndex).file_md5);
                }
            } else if (dubType == TYPE_FREE) {
                SoundManager.getInstance().pauseCurrentMusic();
                SoundManager.getInstance().playMusicFrom(path, false, quiz.audio.begin);
            }
            // Captures this call's path and index, so the pause always targets the clip that
            // scheduled it.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (dubType == TYPE_SCRIPT || dubType == TYPE_FREE) {
                        SoundManager.getInstance().pauseMusic(path);
                    } else if (dubType == TYPE_TASK) {
                        if (audioBinder != null) audioBinder.pause();
                    }

                    playedFlags.put(index, true);
                }
            };

            // Task mode posts nothing here; its pause comes from the TimeEvent handler in
            // onCreate, timed from the event's timestamp.
            if (dubType == TYPE_SCRIPT || dubType == TYPE_FREE) {
                handler.postDelayed(progressRunnable, durationMs);
            }

        }
    }

    private String getAudioPath() {
        String path = null;
        // Takes the first .m4a that File.list returns, in whatever order the file system gives.
        if (dubType == TYPE_SCRIPT) {
            File script = new File(folderPath + "/OEBPS/audio/");
            if (script != null && script.isDirectory()) {
                for (String fileName : script.list()) {
                    if (fileName.endsWith(".m4a")) {
                        path = script.getAbsolutePath() + "/" + fileName;
                        break;
                    }
                }
            }
        } else if (dubType == TYPE_TASK) {
            // Uses the page selected by selectPage through quizIndex.
            if (rawBook != null && rawBook.quiz_data != null && rawBook.quiz_data.get(quizIndex) != null) {
                path = rawBook.quiz_data.get(quizIndex).audio_url;
            }
        } else if (dubType == TYPE_FREE) {
            // Free mode plays the file passed in the audio_path extra.
            path = audioPath;
        }
        return path;
    }

    private boolean isClipPlaying() {
        // True as soon as any flag is false, so one unfinished clip blocks replay, take playback
        // and text-area taps. It looks up keys 0 to size-1, which match the positions the adapter
        // seeds.
        boolean hide = false;
        for (int i = 0; i < playedFlags.size(); i++) {
            if (!playedFlags.get(i)) {
                hide = true;
                break;
            }
        }
        return hide;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R2.id.btn_close) {
            // A task leaves through exitDubbing so an unfinished task can warn first; other modes
            // just close.
            if (taskId > 0) {
                exitDubbing();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (taskId > 0) {
            exitDubbing();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    private void exitDubbing() {
        // Not passed: the dialog's first button only dismisses it and the second closes the
        // activity. Passed: the result screen for taskId opens and this activity closes.
        if (!passed) {
            tipsDialog = DialogUtils.showWordCardNotice(this, ResourceUtils.getString(R2.string.dubbing_tips),
                    FontManager.getChineseTypeface(getAssets()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipsDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            startActivity(KeepResultIntents.createResultIntent(this, taskId));
            finish();
        }
    }

    private void updatePassed() {
        // Integer average of all entries. Scores 70, 55 and 80 give 205 / 3 = 68, so the task
        // passes and the close button shows the done image; 50 and 69 give 119 / 2 = 59, which
        // fails. The record result only calls this while not yet passed, so it never turns back to
        // false.
        int total = 0;
        for (int i = 0; i < scores.size(); i++) {
            total += scores.get(i);
        }
        if (scores.size() == 0 || total / scores.size() < 60) {
            passed = false;
        } else if (total / scores.size() >= 60) {
            passed = true;
            doneButton.setImageResource(R2.drawable.dub_button_done);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops script or free audio when the screen leaves the foreground.
        SoundManager.getInstance().pauseCurrentMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the subscription first so no late TimeEvent can schedule a pause, then clears
        // the handler so no pending runnable touches released players.
        if (scoreSubscription != null) {
            scoreSubscription.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        SoundManager.getInstance().releaseMusic(getAudioPath());
        SoundManager.getInstance().unloadEffect("sound/bad.m4a");
        SoundManager.getInstance().unloadEffect("sound/wow.mp3");
        SoundManager.getInstance().unloadEffect("sound/click.m4a");
        // Destroyed and nulled so the next initEvaluator builds a fresh instance.
        if (SpeechManager.evaluator != null) {
            SpeechManager.evaluator.destroy();
            SpeechManager.evaluator = null;
        }
    }

    /**
     * Callback from QuizAdapter rows, reporting the row view and its adapter position at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * One row per sentence, holding per-row selection flags and wiring each row's text, play,
     * record and done controls to the activity's playback and evaluation state.
     */
    public class QuizAdapter extends RecyclerView.Adapter {
        List<RawBook.QuizData.PageQuiz> quizzes;
        private OnItemClickListener listener;
        SparseArray<Boolean> selectedFlags = new SparseArray<>();
        /**
         * A single animation shared by every row's play and done buttons.
         */
        Animation fadeAnim;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecyclerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public QuizAdapter(List<RawBook.QuizData.PageQuiz> quizzes) {
            this.quizzes = quizzes;
            // Seeds one entry per position. Played flags start as true, so nothing counts as
            // playing. Scores start from the quiz data, so updatePassed and isClipPlaying find a key
            // for every index.
            fadeAnim = AnimationUtils.loadAnimation(HimiApplication.context, R2.anim.fade_anim);
            for (int i = 0; i < quizzes.size(); i++) {
                selectedFlags.put(i, false);
                playedFlags.put(i, true);
                scores.put(i, quizzes.get(i).score);
            }
        }

        /**
         * The row layout follows the dub type. The click reports getAdapterPosition at click time,
         * not the position at creation.
         */
        public RecyclerViewHolder createHolder(ViewGroup parent, final int viewType) {
            View view;
            if (dubType == TYPE_SCRIPT) {
                view = LayoutInflater.from(HimiApplication.context)
                        .inflate(R2.layout.dubbing_list_item_dsn, parent, false);
            } else {
                view = LayoutInflater.from(HimiApplication.context)
                        .inflate(R2.layout.dubbing_list_item_jz, parent, false);
            }
            final RecyclerViewHolder holder = new RecyclerViewHolder(view);
            final View itemView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }

        public void bindHolder(final RecyclerViewHolder holder, final int position) {
            final RawBook.QuizData.PageQuiz quiz = quizzes.get(position);
            // Cache file named by quiz id. The evaluator writes the take here, the play button
            // plays it back, and its existence decides whether the score and play button show.
            final String audioFile = StoragePaths.getDubCachePath(quiz.id + ".wav");
            // A position of 2 on a 10-sentence page shows 3/10.
            holder.setText(R2.id.tv_index, position + 1 + "/" + quizzes.size());
            holder.setText(R2.id.tv_en, quiz.en);
            holder.setText(R2.id.tv_cn, Html.fromHtml(quiz.cn + " <font color='#d0d0d0'>[谷歌]</font>"));
            // The selected row shows record with done hidden; every other row hides its controls,
            // stops both animations and resets its play icon.
            if (selectedFlags.get(position)) {
                holder.setVisibility(R2.id.operate_layout, View.VISIBLE);
                holder.setVisibility(R2.id.btn_record, View.VISIBLE);
                holder.setVisibility(R2.id.btn_done, View.INVISIBLE);
            } else {
                holder.setVisibility(R2.id.operate_layout, View.GONE);
                holder.findView(R2.id.btn_play).clearAnimation();
                holder.findView(R2.id.btn_done).clearAnimation();
                holder.findImageView(R2.id.btn_play).setImageResource(R2.drawable.dub_button_play);
            }
            if (new File(audioFile).exists()) {
                holder.setVisibility(R2.id.tv_score, View.VISIBLE);
                holder.setText(R2.id.tv_score, String.valueOf(scores.get(position)));
            } else {
                holder.setVisibility(R2.id.tv_score, View.INVISIBLE);
            }
            if (new File(audioFile).exists()) {
                holder.setVisibility(R2.id.btn_play, View.VISIBLE);
            } else {
                holder.setVisibility(R2.id.btn_play, View.INVISIBLE);
            }
            // Tapping another row's text selects it. Tapping the current row replays the source
            // clip, unless one is still playing, after stopping any take playback and resetting
            // this button to IDLE.
            holder.findView(R2.id.ll_textArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentIndex != position) {
                        selectItem(position);
                    } else {
                        if (isClipPlaying()) return;
                        SoundManager.getInstance().pauseCurrentMusic();
                        holder.findView(R2.id.btn_play).clearAnimation();
                        holder.setImageResource(R2.id.btn_play, R2.drawable.dub_button_play);
                        playState = STATE_IDLE;
                        playItem(position);
                    }
                    currentIndex = position;
                }
            });
            // Plays, pauses or resumes the recorded take, after the same evaluation and clip
            // checks that playItem uses.
            holder.findView(R2.id.btn_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SpeechManager.evaluator == null) {
                        SpeechManager.initEvaluator();
                    }
                    if (SpeechManager.evaluator != null && SpeechManager.evaluator.isEvaluating()) {
                        ToastUtils.showToast("评测中，请稍后再试···");
                        return;
                    }
                    if (isClipPlaying()) return;
                    if (playState == STATE_IDLE) {
                        holder.setImageResource(R2.id.btn_play, R2.drawable.dub_button_stop);
                        holder.findView(R2.id.btn_play).startAnimation(fadeAnim);
                        // May return null; then no completion listener is set, but playState still
                        // moves to PLAYING.
                        mediaPlayer = SoundManager.getInstance().playMusicLooped(audioFile, false, false);
                        if (mediaPlayer != null) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // When the take ends, the icon, animation and state return to
                                    // IDLE so the next tap starts over.
                                    holder.setImageResource(R2.id.btn_play, R2.drawable.dub_button_play);
                                    holder.findView(R2.id.btn_play).clearAnimation();
                                    playState = STATE_IDLE;
                                }
                            });
                        }
                        playState = STATE_PLAYING;
                    } else if (playState == STATE_PLAYING) {
                        holder.setImageResource(R2.id.btn_play, R2.drawable.dub_button_play);
                        SoundManager.getInstance().pauseMusic(audioFile);
                        holder.findView(R2.id.btn_play).clearAnimation();
                        playState = STATE_PAUSED;
                    } else if (playState == STATE_PAUSED) {
                        holder.setImageResource(R2.id.btn_play, R2.drawable.dub_button_stop);
                        holder.findView(R2.id.btn_play).startAnimation(fadeAnim);
                        SoundManager.getInstance().resumeMusic(audioFile);
                        playState = STATE_PLAYING;
                    }
                }
            });
            // Stops all audio, swaps record for the pulsing done button and starts the evaluator
            // with the sentence text as reference.
            holder.findView(R2.id.btn_record).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logEvent(DubbingActivity.this, "tap_record");
                    SoundManager.getInstance().playEffect("sound/click.m4a");
                    SoundManager.getInstance().pauseCurrentMusic();
                    audioBinder.pause();
                    holder.setVisibility(R2.id.btn_record, View.INVISIBLE);
                    holder.setVisibility(R2.id.btn_done, View.VISIBLE);
                    holder.findView(R2.id.btn_done).startAnimation(fadeAnim);
                    holder.setImageResource(R2.id.btn_play, R2.drawable.dub_button_play);
                    holder.findView(R2.id.btn_play).clearAnimation();

                    if (SpeechManager.evaluator == null) {
                        SpeechManager.initEvaluator();
                    }
                    if (SpeechManager.evaluator != null) {
                        // Makes the evaluator save the recorded audio to audioFile, which the play
                        // button and bindHolder later read.
                        SpeechManager.evaluator.setParameter("ise_audio_path", audioFile);
                        SpeechManager.evaluator.startEvaluating(quiz.en, null, new EvaluatorListener() {
                            @Override
                            public void onResult(EvaluatorResult evaluatorResult, boolean b) {
                                Log.d(TAG, "evaluator result :" + b);
                                // Only the final result (b true) is parsed; earlier calls just
                                // log.
                                if (b) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append(evaluatorResult.getResultString());
                                    if (!TextUtils.isEmpty(builder)) {
                                        EvalResult result = new EvalResultParser().parse(builder.toString());
                                        holder.setVisibility(R2.id.tv_score, View.VISIBLE);
                                        int score = SpeechManager.calculateScore(result);
                                        holder.setText(R2.id.tv_score, String.valueOf(score));
                                        holder.setText(R2.id.tv_en, highlightWords(quiz.en, result));
                                        // 80 or more plays the success sound and anything lower
                                        // the failure sound; this threshold is separate from the
                                        // pass average of 60.
                                        if (score < 80) {
                                            SoundManager.getInstance().playEffect("sound/bad.m4a");
                                        } else if (score >= 80) {
                                            SoundManager.getInstance().playEffect("sound/wow.mp3");
                                        }

                                        // Stored under the bound position, the pass check runs
                                        // only for an unpassed task, and every score is uploaded.
                                        scores.put(position, score);
                                        if (taskId > 0 && !passed) {
                                            updatePassed();
                                        }
                                        uploadScore(quiz.id, score);
                                    }
                                }
                            }

                            @Override
                            public void onError(SpeechError error) {
                                // A failed evaluation puts the record button back so the user can
                                // try again.
                                if (error != null) {
                                    ToastUtils.showToast("评测失败，请再试一次...");
                                    holder.findView(R2.id.btn_done).clearAnimation();
                                    holder.setVisibility(R2.id.btn_done, View.INVISIBLE);
                                    holder.setVisibility(R2.id.btn_record, View.VISIBLE);
                                } else {
                                    Log.d(TAG, "evaluator over");
                                }
                            }

                            @Override
                            public void onBeginOfSpeech() {
                                Log.d(TAG, "evaluator begin");
                            }

                            @Override
                            public void onEndOfSpeech() {
                                // Speech end restores record and play buttons while the result is
                                // still on its way.
                                holder.findView(R2.id.btn_done).clearAnimation();
                                holder.setVisibility(R2.id.btn_done, View.INVISIBLE);
                                holder.setVisibility(R2.id.btn_play,View.VISIBLE);
                                holder.setVisibility(R2.id.btn_record, View.VISIBLE);
                                ToastUtils.showToast("评测已提交，等待结果中...");
                                Log.d(TAG, "evaluator stoped");
                            }

                            @Override
                            public void onVolumeChanged(int i, byte[] bytes) {
                            }

                            @Override
                            public void onEvent(int i, int i2, int i3, Bundle bundle) {
                            }
                        });
                    }
                }
            });
            // Ends recording early; the score still arrives through onResult of the same listener.
            holder.findView(R2.id.btn_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.findView(R2.id.btn_done).clearAnimation();
                    holder.setVisibility(R2.id.btn_done, View.INVISIBLE);
                    holder.setVisibility(R2.id.btn_record, View.VISIBLE);
                    holder.setVisibility(R2.id.btn_play, View.VISIBLE);
                    if (SpeechManager.evaluator == null) {
                        SpeechManager.initEvaluator();
                    }
                    if (SpeechManager.evaluator != null) {
                        SpeechManager.evaluator.stopEvaluating();
                    }
                    ToastUtils.showToast("评测已提交，等待结果中...");
                }
            });

        }

        @Override
        public int getItemCount() {
            return quizzes == null ? 0 : quizzes.size();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * A null list is ignored and the current list stays.
         */
        public void setQuizzes(List<RawBook.QuizData.PageQuiz> quizzes) {
            if (quizzes != null) {
                this.quizzes = quizzes;
                notifyDataSetChanged();
            }
        }

        /**
         * For "Hi, Tom." the words are Hi and Tom and the separators are empty, ", " and ".";
         * dropping the leading empty separator gives colored Hi, ", ", colored Tom, ".". Words
         * pair with evaluator words by index, so both lists must have the same count and order.
         */
        private Spanned highlightWords(String original, EvalResult r) {
            List<Word> words = new ArrayList<>();
            for (int i = 0; i < r.sentences.size(); i++) {
                words.addAll(r.sentences.get(i).words);
            }
            String[] wordArray = original.split("[^a-zA-Z0-9'-]+");
            String[] delimArray = original.split("[a-zA-Z0-9'-]+");
            StringBuilder sb = new StringBuilder();
            // When the text starts with a non-word character, the first split gives a leading
            // empty word; dropping it lets each separator precede its word, so "Go!" in quotes
            // becomes the opening quote, colored Go and the closing separator.
            if (Pattern.matches("[^a-zA-Z0-9'-]", original.substring(0, 1))) {
                wordArray = dropFirstWord(wordArray);
                for (int i = 0; i < delimArray.length; i++) {
                    sb.append(delimArray[i]);
                    if (i < wordArray.length) {
                        sb.append(colorWord(wordArray[i], words.get(i)));
                    }
                }
            } else {
                // A one-word sentence appends only its colored word, without any separators.
                if (wordArray.length == 1) {
                    sb.append(colorWord(wordArray[0], words.get(0)));
                } else {
                    delimArray = dropFirstWord(delimArray);
                    for (int i = 0; i < wordArray.length; i++) {
                        sb.append(colorWord(wordArray[i], words.get(i)));
                        if (i < delimArray.length) {
                            sb.append(delimArray[i]);
                        }
                    }
                }
            }
            return Html.fromHtml(sb.toString());
        }

        /**
         * Returns a copy without the first element; null or empty input comes back unchanged.
         */
        private String[] dropFirstWord(String[] src) {
            if (src != null && src.length > 0) {
                String[] dest = new String[src.length - 1];
                System.arraycopy(src, 1, dest, 0, dest.length);
                return dest;
            }
            return src;
        }

        private String colorWord(String wordString, Word word) {
            // Above 4.0 takes the first color and strictly between 3.0 and 4.0 the second;
            // anything else, including exactly 3.0 or 4.0, takes the last.
            if (word.score > 4.0f) {
                return "<font color='#009944'>" + wordString + "</font>";
            } else if (word.score > 3.0f && word.score < 4.0f) {
                return "<font color='#231815'>" + wordString + "</font>";
            } else {
                return "<font color='#e60012'>" + wordString + "</font>";
            }
        }

        /**
         * Marks only the given index as selected, then redraws every row.
         */
        public void selectIndex(int index) {
            for (int i = 0; i < quizzes.size(); i++) {
                if (i == index) {
                    selectedFlags.put(i, true);
                } else {
                    selectedFlags.put(i, false);
                }
            }
            notifyDataSetChanged();
        }

        private void uploadScore(int quizId, int score) {
            // Posts the quiz id and score with action update_quiz_result; the response is not
            // used.
            ApiRequest.create(2, ApiConfig.SERVER_URL)
                    .setResponseType(new com.google.gson.reflect.TypeToken<Object>(){}.getType())
                    .addParams(
                            "action", "update_quiz_result",
                            "id", String.valueOf(quizId),
                            "score", String.valueOf(score))
                    .subscribe(new RxSubscriber<Object>() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }
                    });
        }

    }

    /**
     * Finishes the alignment begun in scrollToPosition for targets below the visible rows.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When scrolling stops, the flag is cleared and the target child's top offset is
            // scrolled away so it sits at the top; a target that is not among the children gets no
            // correction.
            if (shouldScroll && newState == 0) {
                shouldScroll = false;
                int n = scrollTarget - layoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < sentenceList.getChildCount()) {
                    int top = sentenceList.getChildAt(n).getTop();
                    sentenceList.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Also runs on the first scroll step, and whichever callback sees the flag first
            // clears it. Here scrollBy jumps instead of animating.
            if (shouldScroll) {
                shouldScroll = false;
                int n = scrollTarget - layoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < sentenceList.getChildCount()) {
                    int top = sentenceList.getChildAt(n).getTop();
                    sentenceList.scrollBy(0, top);
                }
            }
        }
    }

    /**
     * Item decoration that leaves a fixed gap in pixels under each row.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Adds the spacing only below each item, 10 dp as set in initViews.
            outRect.set(0, 0, 0, spacing);
        }
    }

}
