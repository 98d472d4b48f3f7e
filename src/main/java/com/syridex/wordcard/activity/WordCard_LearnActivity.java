/*
 * Runs one learning session over a word list: each word shows its picture and names, plays its
 * audio, then reveals a multiple-choice quiz that can be answered to move on. The list is fetched
 * when the base class calls initLoadingViews. showWord renders the entry at currentIndex, and the
 * picture's load callback starts the audio through the handler. onPlayerReady or onError then
 * schedules MSG_SHOW_TIPS, which swaps the audio panel for the options. A right option, the next
 * button or a left swipe posts MSG_NEXT. Past the last word, MSG_NEXT shows the achievement panel
 * and, for a task, marks it completed so that finish posts a CountEvent. Navigation runs through
 * the main-thread handler, and pending tip messages are dropped whenever the word changes by
 * button or swipe.
 */
package com.syridex.wordcard.activity;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.activity.AudioBaseActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.ImageLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxSubscriber;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.CountEvent;
import com.syridex.wordcard.R;
import com.syridex.wordcard.adapter.WordGridAdapter;
import com.syridex.wordcard.bean.WordList;
import com.syridex.wordcard.widget.QuizOptionView;

import java.util.ArrayList;
import java.util.List;

public class WordCard_LearnActivity extends AudioBaseActivity implements View.OnClickListener {

    private static final int MODE_STUDY = 0x01;
    private static final int MODE_REVIEW = 0x02;
    /**
     * Message codes for handler. MSG_SHOW_WORD plays the current word's audio, MSG_PREVIOUS and
     * MSG_NEXT move currentIndex, and MSG_SHOW_TIPS reveals the options.
     */
    private static final int MSG_SHOW_WORD = 1;
    private static final int MSG_PREVIOUS = 2;
    private static final int MSG_NEXT = 3;
    private static final int MSG_SHOW_TIPS = 4;
    private ImageView renewButton, keepButton;
    private GridView wordGrid;
    /**
     * Option views for the current word. Each view's id is its index in quiz.options.
     */
    private ArrayList<QuizOptionView> optionViews;
    private List<WordList.Word> words;
    private WordList.Word currentWord;

    private float touchDownX, touchX;
    /**
     * A taskId of 0, the default when the extra is absent, means the session is not part of a
     * task.
     */
    private int bookId, taskId;
    /**
     * Set only when the last word is passed during a task. finish checks it before posting the
     * count event.
     */
    private boolean taskCompleted;
    private Animation popEnterAnim, popExitAnim;
    /**
     * True while the achievement panel is up. Back then leaves at once instead of asking to quit.
     */
    private boolean finished;

    private Dialog exitDialog;

    private RelativeLayout wordLayout, audioLayout;
    private LinearLayout optionsLayout;
    private RelativeLayout achievementLayout;
    private SimpleDraweeView wordPicView;
    private TextView wordIndexView, tipsView, wordEnView, wordCnView;

    private final int questionLimit = 25;
    /**
     * Index into words of the word on screen. The handler keeps it within 0 to size - 1.
     */
    private int currentIndex = 0;

    /**
     * Created during construction on the main thread, so every message, including the delayed
     * ones, is handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW_WORD) {
                playWordAudio(currentWord);
            } else if (msg.what == MSG_PREVIOUS) {
                // A previous request at the first word is ignored.
                if (currentIndex > 0) {
                    currentIndex--;
                    showWord();
                }
            } else if (msg.what == MSG_NEXT) {
                if (words != null) {
                    // Below the last index the next word is shown; on the last word, completion
                    // runs instead. Example with 10 words: indexes 0 to 8 advance, and index 9
                    // shows the achievement panel.
                    if (currentIndex < words.size() - 1) {
                        currentIndex++;
                        showWord();
                    } else {
                        AnalyticsEvents.logEvent(WordCard_LearnActivity.this, "island_words_learn_complete");
                        finished = true;
                        wordLayout.setVisibility(View.INVISIBLE);
                        achievementLayout.setVisibility(View.VISIBLE);
                        achievementLayout.startAnimation(popEnterAnim);
                        // The grid lists every word of the session on the achievement panel.
                        WordGridAdapter wordGridAdapter = new WordGridAdapter(words);
                        wordGrid.setAdapter(wordGridAdapter);
                        SoundManager.getInstance().playMusic("sound/word_complete.mp3", false);
                        // In a task the renew button is hidden. The panel then leaves keep, which
                        // finishes the activity for a task.
                        if (taskId != 0) {
                            taskCompleted = true;
                            renewButton.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (msg.what == MSG_SHOW_TIPS) {
                revealOptions();
            }
        }
    };

    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // showOptions set each option's view id to its index in quiz.options, so the id looks
            // up that option's is_answer flag.
            final int id = v.getId();
            if (words != null && words.get(currentIndex) != null && words.get(currentIndex).quiz != null &&
                    words.get(currentIndex).quiz.options != null) {
                if (words.get(currentIndex).quiz.options.get(id).is_answer) {
                    ((QuizOptionView) v).showImage();
                    SoundManager.getInstance().playEffectWithLoop("sound/word_right.mp3", false);
                    // The right option can no longer be tapped. The picture stops replaying audio
                    // until the next word's image load re-enables it. The move to the next word
                    // waits 500 ms so the answer stays visible.
                    v.setClickable(false);
                    Message message = Message.obtain();
                    message.what = MSG_NEXT;
                    final Bundle bundle = new Bundle();
                    bundle.putInt("index", id);
                    message.setData(bundle);
                    handler.sendMessageDelayed(message, 500);
                    wordPicView.setClickable(false);
                } else {
                    SoundManager.getInstance().playEffectWithLoop("sound/word_error.mp3", false);
                    // A wrong option stays clickable, so the user can keep trying.
                    v.startAnimation(AnimationUtils.loadAnimation(WordCard_LearnActivity.this, R.anim.shake));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.wordcard_activity_learn);
        initViews();
        bookId = getIntent().getIntExtra("id", 0);
        taskId = getIntent().getIntExtra("task_id", 0);
        // Both answer sounds are loaded up front, before any option can be tapped.
        SoundManager.getInstance().preloadEffect("sound/word_right.mp3");
        SoundManager.getInstance().preloadEffect("sound/word_error.mp3");
    }

    private void initViews() {
        wordLayout = (RelativeLayout) findViewById(R.id.rl_word);
        audioLayout = (RelativeLayout) findViewById(R.id.ll_audio);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_options);
        achievementLayout = (RelativeLayout) findViewById(R.id.ll_achievement);
        wordIndexView = (TextView) findViewById(R.id.tv_word_index);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        wordEnView = (TextView) findViewById(R.id.tv_word_en);
        wordCnView = (TextView) findViewById(R.id.tv_word_cn);
        renewButton = (ImageView) findViewById(R.id.btn_renew);
        keepButton = (ImageView) findViewById(R.id.btn_keep);
        wordPicView = (SimpleDraweeView) findViewById(R.id.iv_word_pic);
        wordGrid = (GridView) findViewById(R.id.grid_word);
        wordPicView.setOnClickListener(this);
        renewButton.setOnClickListener(this);
        keepButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_sound).setOnClickListener(this);
        findViewById(R.id.btn_pre).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // Horizontal swipes over the quiz area navigate. Returning true consumes ACTION_DOWN, so
        // this listener also receives the MOVE and UP events that follow.
        findView(R.id.fl_quiz).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        // touchX starts at the down position, so a tap with no movement gives a
                        // difference of 0.
                        touchX = touchDownX;
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // 手指离开屏幕时判断向左滑动还是向右滑动
                        if (touchX - touchDownX > 0 && Math.abs(touchX - touchDownX) > 25) {
                            if (currentIndex != 0) {
                                handler.removeMessages(MSG_SHOW_TIPS);
                                handler.sendEmptyMessage(MSG_PREVIOUS);
                            }
                        } else if (touchX - touchDownX < 0 && Math.abs(touchX - touchDownX) > 25) {
                            handler.removeMessages(MSG_SHOW_TIPS);
                            handler.sendEmptyMessage(MSG_NEXT);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        touchX = event.getX();
                    }
                    break;
                    default:
                        break;
                }
                return true;
            }
        });

        popEnterAnim = AnimationUtils.loadAnimation(this, R.anim.pop_enter);
        popExitAnim = AnimationUtils.loadAnimation(this, R.anim.pop_exit);

        // The picture stays untappable until its image has loaded in showWord.
        wordPicView.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioBinder != null) {
            // 2: playback is paused
            if (audioBinder.getState() == 2) {
                audioBinder.resume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down.
        dismissExitDialog();
        super.onDestroy();
        if (handler != null) {
            // Drops the pending delayed next and tips messages so that none of them touches views
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void initLoadingViews() {
        // Words are fetched from this loading hook of the base class rather than from onCreate.
        loadWords(bookId);
    }

    private void loadWords(final int bookId) {
        addSubscription(ApiRequest.create(2, ApiConfig.HIMI_URL)
                .setCache(false)
                .setResponseType(new TypeToken<WordList>() {
                }.getType())
                .addParams("action", "learn_word_book_chapter", "id", String.valueOf(bookId))
                .subscribe(new RxSubscriber<WordList>() {
                    @Override
                    public void onNext(WordList data) {
                        onWordListLoaded(data);
                    }

                    public void onWordListLoaded(WordList wordList) {
                        super.onNext(wordList);
                        // currentIndex is not reset here. It is 0 on the first load, and
                        // resetProgress sets it to 0 before the reload in finishChapter.
                        WordCard_LearnActivity.this.words = wordList.words;
                        showWord();
                    }
                }.setShowLoading(true)));
    }

    /**
     * Renders the word at currentIndex. words must be non-null and the
     * index in range.
     */
    private void showWord() {
        currentWord = words.get(currentIndex);
        // Every word starts with the audio panel shown and the options hidden. The options appear
        // only when MSG_SHOW_TIPS arrives.
        achievementLayout.setVisibility(View.INVISIBLE);
        wordLayout.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.INVISIBLE);
        audioLayout.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.INVISIBLE);
        // Once the picture has loaded it becomes tappable, and the word's audio plays through the
        // handler, so the automatic playback waits for the image.
        ImageLoader.loadFrescoImageWithCallback("", currentWord.image, wordPicView, new ImageLoader.OnImageReadyListener() {
            @Override
            public void onImageReady() {
                wordPicView.setClickable(true);
                handler.sendEmptyMessage(MSG_SHOW_WORD);
            }
        });
        // The index is shown 1-based: index 0 of 10 words reads 1/10.
        wordIndexView.setText((currentIndex + 1) + "/" + words.size());
        wordEnView.setText(currentWord.name_en);
        wordCnView.setText(currentWord.name_cn);
        // The options are built now but stay hidden until revealOptions runs.
        showOptions(currentWord);
    }

    private void playWordAudio(WordList.Word currentWord) {
        // Does nothing before a word is shown or while audioBinder is null.
        if (currentWord != null && audioBinder != null) {
            audioBinder.play(currentWord.audio);
        }
    }

    @Override
    public void onPlayerReady(MediaPlayer mediaPlayer) {
        // The options appear 3 seconds after playback is ready. Once they are visible, replaying
        // the audio schedules nothing more.
        if (optionsLayout.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_TIPS, 3000);
        }
    }

    @Override
    public void onError(Throwable e, String message) {
        super.onError(e, message);
        // If the audio fails, the options are revealed at once, so a failed clip still leads to
        // the quiz.
        if (optionsLayout.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessage(MSG_SHOW_TIPS);
        }
    }

    private void showOptions(WordList.Word word) {
        if (word != null && word.quiz != null && word.quiz.options != null) {
            // The old option views are removed and the list is rebuilt, so the ids run from 0 to
            // n-1 again for this word.
            optionsLayout.removeAllViews();
            optionViews = new ArrayList<>();
            for (int i = 0; i < word.quiz.options.size(); i++) {
                QuizOptionView quizOptionView = new QuizOptionView(this);
                quizOptionView.setText(word.quiz.options.get(i));
                quizOptionView.setId(i);
                quizOptionView.setOnClickListener(optionClickListener);
                optionViews.add(quizOptionView);
                optionsLayout.addView(quizOptionView);
            }
        }
    }


    private void revealOptions() {
        // The tips text and the options take the place of the audio panel.
        tipsView.setVisibility(View.VISIBLE);
        audioLayout.setVisibility(View.INVISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // Before completion, back asks for confirmation; after it, the screen closes directly,
            // the same as in onBackPressed.
            if (!finished) {
                subscribeEvents();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.btn_pre) {
            if (currentIndex != 0) {
                handler.removeMessages(MSG_SHOW_TIPS);
                handler.sendEmptyMessage(MSG_PREVIOUS);
            }
        } else if (v.getId() == R.id.btn_next) {
            handler.removeMessages(MSG_SHOW_TIPS);
            handler.sendEmptyMessage(MSG_NEXT);
        } else if (v.getId() == R.id.btn_sound || v.getId() == R.id.iv_word_pic) {
            playWordAudio(currentWord);
        } else if (v.getId() == R.id.btn_renew) {
            // Renew plays the exit animation and restarts the same list from the first word.
            achievementLayout.startAnimation(popExitAnim);
            retryWord();
        } else if (v.getId() == R.id.btn_keep) {
            achievementLayout.startAnimation(popExitAnim);
            // In a task, keep ends the session. Otherwise the chapter is reported as finished and
            // a new list is fetched.
            if (taskId != 0) {
                finish();
            } else {
                finishChapter();
            }
        }
    }

    private void retryWord() {
        resetProgress();
        showWord();
    }

    private void finishChapter() {
        resetProgress();
        // The server is told the chapter is finished in study mode. Only after it answers is the
        // book's word list requested again, and by then currentIndex is already 0.
        addSubscription(ApiRequest.create(2, ApiConfig.HIMI_URL)
                .setResponseType(new TypeToken<Object>() {
                }.getType())
                .addParams("action", "finish_word_book_chapter", "id", String.valueOf(bookId), "learning_type", String.valueOf(MODE_STUDY))
                .subscribe(new RxSubscriber<Object>() {
                    @Override
                    public void onNext(Object data) {
                        super.onNext(data);
                        loadWords(bookId);
                    }
                }.setShowLoading(true)));
    }

    private void resetProgress() {
        // Shared by retry and chapter finish, so the next showWord starts at the first word and
        // back asks to quit again.
        currentIndex = 0;
        finished = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioBinder != null) {
            // Pairs with onResume, which resumes only a player that was paused.
            audioBinder.pause();
        }
    }

    @Override
    public void onBackPressed() {
        if (!finished) {
            subscribeEvents();
        } else {
            finish();
        }
    }

    public void subscribeEvents() {
        // Shows the quit confirmation and keeps it in exitDialog so onDestroy can dismiss it. Its
        // confirm action dismisses the dialog and closes the activity through finish.
        exitDialog = DialogUtils.showQuitDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissExitDialog();
                finish();
            }
        });
    }

    private void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // taskCompleted is set only by the completion branch of MSG_NEXT, so an early exit from a
        // task posts nothing.
        if (taskId != 0 && taskCompleted) {
            //做完了任务才发送事件
            RxUtils.post(new CountEvent(taskId));
        }
    }
}
