/*
 * Runs a whack-a-mole word game. A target word is shown and spoken, moles carrying words rise from
 * nine holes, and a tap counts when the mole view's hitMole accepts the current target word. A
 * main-thread Handler drives play through delayed messages for mole appearance, hit resolution
 * after the hammer animation, the one-second clock, word changes and the win, while bus events
 * from the mole views request new moles and return holes. resetGame sets the counts, and the
 * ready/go animation started in onResume begins play. Reaching the target or running out of time
 * opens a result dialog, from which the player replays through onNewIntent or leaves; a win sends
 * the game id back as a CountEvent.
 */
package com.syridex.games.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.file.ResourceUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.anim.AnimationListenerAdapter;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.TimeFormatter;
import com.syridex.event.RxBus;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.CountEvent;
import com.syridex.games.GameResources.AnimResources;
import com.syridex.games.GameResources.DimenResources;
import com.syridex.games.GameResources.DrawableResources;
import com.syridex.games.GameResources.IdResources;
import com.syridex.games.GameResources.LayoutResources;
import com.syridex.games.adapter.MoleAdapter;
import com.syridex.games.bean.Games;
import com.syridex.games.dialog.MoleResultDialog;
import com.syridex.games.dialog.WordsDialog;
import com.syridex.games.download.GameCacheManager;
import com.syridex.games.event.MoleHideEvent;
import com.syridex.games.event.MoleUpEvent;
import com.syridex.games.logic.GameReporter;
import com.syridex.games.view.MoleView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class GameMoleActivity extends BaseActivity implements DialogInterface.OnCancelListener,
        Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, MoleResultDialog.MoleResultListener {

    /**
     * Holes are numbered 0 to 8 in freeHoles, and the same numbers are used as grid child
     * positions.
     */
    private final int HOLE_COUNT = 9;
    private final int MSG_SHOW_MOLE = 1;
    private final int MSG_HIT_MOLE = 2;
    private final int MSG_TICK = 3;
    private final int MSG_SHOW_WORD = 4;
    private final int MSG_SUCCESS = 5;
    /**
     * dialogType stores one of these so that a dialog closed by a rotation away from landscape can
     * be rebuilt.
     */
    private final int DIALOG_QUIT = 1;
    private final int DIALOG_RESULT = 2;
    private final int DIALOG_WORDS = 3;
    private final String SOUND_READY = "sound/ready.mp3";
    private final String SOUND_GO = "sound/go.mp3";
    private final String SOUND_TRUE = "sound/game_mole_true.mp3";
    private final String SOUND_ERROR = "sound/game_mole_error.mp3";
    private final String SOUND_BG_MUSIC = "sound/game_mole_bgmusic.mp3";
    private final String SOUND_SUCCESS = "sound/success_music.mp3";
    private Games.GameBean game;
    private int bookId;
    private GameReporter reporter;
    private GridView moleGrid;
    private Handler handler;
    /**
     * Moles currently up: raised when MSG_SHOW_MOLE shows one and lowered on MoleHideEvent; a mole
     * is shown only while this is below 3.
     */
    private int visibleMoles;
    /**
     * Index of the word the next mole carries; it walks the word list in a cycle, independent of
     * the target.
     */
    private int nextWordIndex;
    /**
     * Index of the target word; it advances only through showWord(true) after a correct hit.
     */
    private int currentWordIndex;
    private List<Disposable> subscriptions;
    /**
     * Holes not held by a pending or shown mole. showNextMole removes one when it schedules a
     * mole; MSG_SHOW_MOLE while not playing, or a MoleHideEvent, puts it back.
     */
    private List<Integer> freeHoles;
    private View hammerView;
    private View readyLayout;
    /**
     * Pixel offsets from a tapped cell's top-left corner to the hammer position, read once from
     * dimension resources in init.
     */
    private int hammerOffsetY;
    private int hammerOffsetX;
    private Animation hitAnimation;
    private ImageView actionButton;
    private TextView coinsText;
    private TextView targetText;
    private TextView timeText;
    private SimpleDraweeView wordImage;
    private ImageView readyGoImage;
    private int remainingSeconds;
    private int hitCount;
    private int targetCount;
    private boolean playing;
    private GameCacheManager cacheManager;
    private Dialog dialog;
    private int dialogType;
    /**
     * Result of the last finished game, used to rebuild the result dialog after rotation and by
     * onCancel to decide on the CountEvent.
     */
    private boolean success;
    /**
     * True when leaving landscape closed a dialog that was still showing.
     */
    private boolean dialogDismissed;
    /**
     * Ready/go progress counted by animation repeats; 3 means finished, and resetGame sets it back
     * to 0 so the next resume replays the animation.
     */
    private int readyStep;
    /**
     * Time of the last tap or game start, compared with hint_overtime when a mole appears.
     */
    private long lastActionTime;
    private Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.game_activity_mole);
        init();
    }

    private void init() {
        game = getIntent().getParcelableExtra("extra_data");
        bookId = getIntent().getIntExtra("extra_id", -1);
        // A missing game ends the screen; a missing book id (-1) only skips the begin and end
        // reports, which need bookId above 0.
        if (game == null) {
            ToastUtils.showToast("游戏数据错误!");
            finish();
        } else {
            reporter = new GameReporter();
            handler = new Handler(this);
            random = new Random();
            cacheManager = GameCacheManager.getInstance();
            hammerOffsetY = (int) ResourceUtils.getDimension(DimenResources.dimen_50_n);
            hammerOffsetX = (int) ResourceUtils.getDimension(DimenResources.dimen_45);
            resetGame();
            // Every word must be hit once per round, so 4 words and 2 rounds need 8 hits.
            targetCount = game.getWords().size() * game.getGame_round();
            subscribeEvents();
            initView();
            SoundManager.getInstance().preloadEffect(SOUND_TRUE);
            SoundManager.getInstance().preloadEffect(SOUND_ERROR);
            SoundManager.getInstance().preloadEffect(SOUND_SUCCESS);
            if (bookId > 0) {
                reporter.beginGame(bookId, game.getId());
            }
        }
    }

    private void resetGame() {
        visibleMoles = 0;
        nextWordIndex = 0;
        currentWordIndex = 0;
        hitCount = 0;
        if (freeHoles == null) {
            freeHoles = new LinkedList<>();
        } else {
            freeHoles.clear();
        }
        // All nine holes are refilled, so holes held by messages that stopGame dropped are
        // available again on a replay.
        for (int k = 0; k < HOLE_COUNT; k++) {
            freeHoles.add(k);
        }
        remainingSeconds = game.getTime();
        readyStep = 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when onResult restarts the game; readyStep is now 0, so the following onResume
        // plays ready/go again.
        resetGame();
        updateTarget();
        updateTime();
    }

    private void initView() {
        hammerView = findView(IdResources.mole_hammer);
        actionButton = (ImageView) findView(IdResources.btn_action);
        coinsText = (TextView) findView(IdResources.mole_cions);
        targetText = (TextView) findView(IdResources.mole_target);
        timeText = (TextView) findView(IdResources.mole_time);
        wordImage = (SimpleDraweeView) findView(IdResources.word_img);
        readyLayout = findView(IdResources.ready_layout);
        readyGoImage = (ImageView) findView(IdResources.readygo);
        moleGrid = (GridView) findView(IdResources.mole_grid);
        // The mole adapter starts with an empty list and gets the mole speed in milliseconds, so 2
        // seconds becomes 2000.
        moleGrid.setAdapter(new MoleAdapter(new ArrayList<>(), game.getMole_speed() * 1000));
        moleGrid.setOnItemClickListener(this);
        // Setting even a null listener makes the view clickable, so the ready overlay takes taps
        // instead of the grid beneath it.
        readyLayout.setOnClickListener(null);
        actionButton.setOnClickListener(this);
        findView(IdResources.btn_back).setOnClickListener(this);
        wordImage.setVisibility("audio".equals(game.getShow_type()) ? View.GONE : View.VISIBLE);
        // Shows the current user's stars, or 0 when selfInfo is null.
        coinsText.setText(String.valueOf(HimiApplication.selfInfo != null ? HimiApplication.selfInfo.getStars() : 0));
        updateTime();
        updateTarget();
        AnimationDrawable mAnimGrassLeft = (AnimationDrawable) ((ImageView) findView(IdResources.grass_left)).getDrawable();
        mAnimGrassLeft.start();
        AnimationDrawable mAnimGrassRight = (AnimationDrawable) ((ImageView) findView(IdResources.grass_right)).getDrawable();
        mAnimGrassRight.start();
    }

    private void updateTime() {
        // remainingSeconds is in seconds and the formatter takes milliseconds, so 90 is passed as
        // 90000.
        timeText.setText(TimeFormatter.formatTime(remainingSeconds * 1000));
    }

    private void updateTarget() {
        // For 3 hits out of 8 this reads "3/8".
        targetText.setText(TextUtils.concat(String.valueOf(hitCount), "/", String.valueOf(targetCount)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the ready/go animation has not finished yet: replay it
        if (readyStep < 3 && readyGoImage != null) {
            readyLayout.setVisibility(View.VISIBLE);
            playReadyAnimation();
        }
        if (readyStep == 3 && playing) {
            startGame();
        }
    }

    private void playReadyAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), AnimResources.anim_ready);
        readyGoImage.setImageResource(DrawableResources.game_ready);
        // Each repeat counts one step. On the repeat where readyStep is 1 the image changes to
        // "go" and the ready sound is swapped for the go sound.
        anim.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationRepeat(Animation animation) {
                super.onAnimationRepeat(animation);
                if (readyStep == 1) {
                    readyGoImage.setImageResource(DrawableResources.game_go);
                    SoundManager.getInstance().releaseMusic(SOUND_READY);
                    SoundManager.getInstance().playMusic(SOUND_GO, false);
                }
                readyStep++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                readyLayout.setVisibility(View.GONE);
                // Skipped when already playing, so the mole and tick message chains are not
                // started twice.
                if (!playing) {
                    startGame();
                }
                SoundManager.getInstance().releaseMusic(SOUND_GO);
            }
        });
        SoundManager.getInstance().playMusic(SOUND_READY, false);
        readyGoImage.startAnimation(anim);
    }

    private void startGame() {
        playing = true;
        // Starting counts as player activity, so the idle hint is timed from here.
        lastActionTime = System.currentTimeMillis();
        showNextMole();
        // pauseGame removes pending ticks, so restarting after a pause begins one new tick chain
        // rather than adding a second.
        scheduleTick();
        SoundManager.getInstance().playMusic(SOUND_BG_MUSIC, true);
        // The current target is shown and spoken at once and again after 200 ms through
        // MSG_SHOW_WORD; false keeps the same target.
        showWord(false);
        postShowWord(false);
        actionButton.setImageResource(DrawableResources.game_mole_btn_pause);
    }

    /**
     * Only pending ticks are cleared, so remainingSeconds carries over to the next start; a mole
     * already due gives its hole back when its message comes.
     */
    private void pauseGame() {
        playing = false;
        handler.removeMessages(MSG_TICK);
        SoundManager.getInstance().pauseMusic(SOUND_BG_MUSIC);
        actionButton.setImageResource(DrawableResources.game_mole_btn_continue);
    }

    private void stopGame() {
        playing = false;
        if (handler != null) {
            // Every pending message is removed, including scheduled moles, whose holes then stay
            // out of freeHoles until resetGame refills it, and pending hits.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void subscribeEvents() {
        subscriptions = new ArrayList<>();
        Disposable hit = RxBus.getInstance().toObservable(MoleUpEvent.class).subscribe(new Consumer<MoleUpEvent>() {
            @Override
            public void accept(MoleUpEvent moleUpEvent) throws Exception {
                if (playing) {
                    // A mole coming up asks for another; the free-hole check in showNextMole caps
                    // how many can be pending or up.
                    showNextMole();
                }
            }
        });
        subscriptions.add(hit);


        Disposable finish = RxBus.getInstance().toObservable(MoleHideEvent.class).subscribe(new Consumer<MoleHideEvent>() {
            @Override
            public void accept(MoleHideEvent moleHideEvent) throws Exception {
                // This runs while paused too, so the mole count and the hole pool stay correct
                // across a pause.
                visibleMoles--;
                freeHoles.add(moleHideEvent.index);
                if (playing) {
                    showNextMole();
                }
            }
        });
        subscriptions.add(finish);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseGame();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity goes away so it is not left on a destroyed
        // window.
        dismissDialog();
        super.onDestroy();
        stopGame();
        SoundManager.getInstance().stopMusic(SOUND_BG_MUSIC);
        SoundManager.getInstance().releaseMusic(SOUND_BG_MUSIC);
        if (subscriptions != null) {
            for (Disposable disposable : subscriptions) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // the dialog is closed when leaving landscape and shown again on return
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (dialogDismissed) {
                switch (dialogType) {
                    case DIALOG_QUIT:
                        showQuitDialog();
                        break;
                    case DIALOG_RESULT:
                        showResultDialog(success);
                        break;
                    case DIALOG_WORDS:
                        showWordsDialog();
                        break;
                }
            }
        } else {
            // dismissDialog returns true only if a dialog was still showing, so only that dialog
            // is shown again on return.
            dialogDismissed = dismissDialog();
        }
    }

    private void showNextMole() {
        // At most three holes are taken at once by pending or shown moles: with 9 free, three
        // calls schedule moles and leave 6, and a fourth call does nothing. The mole appears 500
        // ms after its hole is taken.
        if (freeHoles.size() > 6) {
            Message message = handler.obtainMessage(MSG_SHOW_MOLE);
            // remove(int) on a List<Integer> removes by index, so the random index picks a free
            // hole and the removed hole number goes into arg1.
            message.arg1 = freeHoles.remove(random.nextInt(freeHoles.size()));
            handler.sendMessageDelayed(message, 500);
        }
    }

    private void showWord(boolean last) {
        // With 4 words and index 3, a true argument gives (3 + 1) % 4 = 0, wrapping the target to
        // the first word; false repeats the current one.
        currentWordIndex = last ? ++currentWordIndex % game.getWords().size() : currentWordIndex;
        Games.GameBean.WordsBean word = game.getWords().get(currentWordIndex);
        String image = cacheManager.getFilePath(game.getId(), word.getRes().getImage());
        String audio = cacheManager.getFilePath(game.getId(), word.getRes().getAudio());
        ImageLoader.loadFrescoImage("file://", image, wordImage);
        SoundManager.getInstance().playMusicLooped(audio, false, false);
    }

    private void postShowWord(boolean show) {
        Message message = handler.obtainMessage(MSG_SHOW_WORD);
        // The flag travels as a boxed Boolean and is unboxed in handleMessage.
        message.obj = show;
        handler.sendMessageDelayed(message, 200);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Games.GameBean.WordsBean word;
        switch (msg.what) {
            case MSG_SHOW_MOLE:
                int position = msg.arg1;
                // Play was paused before this mole appeared, so its hole returns to the pool.
                if (!playing) {
                    freeHoles.add(position);
                } else if (visibleMoles < 3) {
                    MoleView mole = (MoleView) moleGrid.getChildAt(position);
                    // A cell not in state 1 is skipped without showing a mole, and another mole is
                    // scheduled.
                    if (mole.getState() == 1) {
                        visibleMoles++;
                        // Idle means longer than hint_overtime seconds since the last tap or
                        // start, so a value of 5 gives a 5000 ms limit.
                        boolean overtime = System.currentTimeMillis() - lastActionTime > game.getHint_overtime() * 1000;
                        word = game.getWords().get(nextWordIndex++);
                        // the target word is hinted only after the player has been idle too long
                        mole.showMole(word, overtime && word.getWord().equals(game.getWords().get(currentWordIndex).getWord()));
                        // The word index wraps after use, so moles cycle through all words in
                        // order.
                        nextWordIndex %= game.getWords().size();
                    } else {
                        showNextMole();
                    }
                }
                break;
            case MSG_HIT_MOLE:
                position = msg.arg1;
                // This runs after the hammer animation, so the hit is judged against the target
                // word as it stands now.
                boolean success = ((MoleView) moleGrid.getChildAt(position)).hitMole(game.getWords().get(currentWordIndex));
                if (success) {
                    SoundManager.getInstance().playEffect(SOUND_TRUE);
                    hitCount++;
                    updateTarget();
                    // stopGame clears every pending message, so MSG_SUCCESS has to be sent after
                    // it; sent before, it would be removed.
                    if (hitCount == targetCount) {
                        stopGame();
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SUCCESS), 500);
                    } else {
                        // A correct hit that is not the last moves the target to the next word
                        // after 200 ms.
                        postShowWord(true);
                    }
                } else {
                    SoundManager.getInstance().playEffect(SOUND_ERROR);
                }
                break;
            case MSG_TICK:
                remainingSeconds--;
                updateTime();
                // Time has run out and the game is lost; a 60-second game ends after 60 ticks of
                // play.
                if (remainingSeconds == 0) {
                    stopGame();
                    finishGame(false);
                } else {
                    scheduleTick();
                }
                break;
            case MSG_SHOW_WORD:
                showWord((Boolean) msg.obj);
                break;
            case MSG_SUCCESS:
                SoundManager.getInstance().playEffect(SOUND_SUCCESS);
                finishGame(true);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private void finishGame(boolean success) {
        this.success = success;
        showResultDialog(success);
        if (success) {
            AnalyticsEvents.logEvent(getApplicationContext(), "island_games_play_complete");
            if (bookId > 0) {
                reporter.endGame(bookId, game.getId());
            }
        }
    }

    private void showResultDialog(boolean success) {
        dismissDialog();
        // The activity is both the result listener, through onResult, and the cancel listener,
        // through onCancel, which ends the screen.
        dialog = new MoleResultDialog(this, success, this);
        dialog.setOnCancelListener(this);
        dialog.show();
        dialogType = DIALOG_RESULT;
    }

    private void showWordsDialog() {
        dismissDialog();
        dialog = new WordsDialog(this, game.getId(), game.getWords());
        dialog.setOnCancelListener(this);
        dialog.show();
        dialogType = DIALOG_WORDS;
    }

    private void showQuitDialog() {
        dismissDialog();
        dialog = DialogUtils.showQuitNotice(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Play was paused by onBackPressed, so continuing restarts it before the dialog
                // closes.
                startGame();
                dismissDialog();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                // The superclass back handling is called directly, because this class's
                // onBackPressed would pause and reopen this same dialog.
                GameMoleActivity.super.onBackPressed();
            }
        });
        dialogType = DIALOG_QUIT;
    }

    /**
     * The field is never cleared, so this asks the dialog whether it is still showing.
     */
    private boolean dismissDialog() {
        boolean result = false;
        if (dialog != null) {
            result = dialog.isShowing();
            dialog.dismiss();
        }
        return result;
    }

    private void scheduleTick() {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        lastActionTime = System.currentTimeMillis();
        // Only a running game takes hits: moles still up after the win (or during a pause) don't count.
        if (playing && ((MoleView) view).isShowing()) {
            // The hammer is placed relative to the grid and to the tapped cell inside it, plus the
            // fixed offsets.
            moveHammer(parent.getLeft() + view.getLeft() + hammerOffsetX, parent.getTop() + view.getTop() + hammerOffsetY);
            Message msg = handler.obtainMessage(MSG_HIT_MOLE);
            msg.arg1 = position;
            // The hit is resolved after the hammer animation's duration; the animation is loaded
            // once and reused on later taps.
            handler.sendMessageDelayed(msg, playHitAnimation().getDuration());
        }
    }

    private void moveHammer(int left, int top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hammerView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        hammerView.setLayoutParams(params);
        hammerView.setVisibility(View.VISIBLE);
    }

    private Animation playHitAnimation() {
        if (hitAnimation == null) {
            hitAnimation = AnimationUtils.loadAnimation(this, AnimResources.anim_mole_hit);
            hitAnimation.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    hammerView.setVisibility(View.GONE);
                }
            });
        }
        hammerView.startAnimation(hitAnimation);
        return hitAnimation;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (IdResources.btn_back == id) {
            onBackPressed();
        } else if (IdResources.btn_action == id) {
            if (playing) {
                pauseGame();
            } else {
                startGame();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pausing first stops the clock and the music while the quit dialog is open.
        pauseGame();
        showQuitDialog();
    }

    @Override
    public void onResult(boolean isNext) {
        // "Next" opens the list of the game's words; the other choice restarts the game.
        if (isNext) {
            showWordsDialog();
        } else {
            dismissDialog();
            Intent intent = new Intent(this, GameMoleActivity.class);
            intent.putExtras(getIntent());
            // With this activity on top, SINGLE_TOP delivers the intent to onNewIntent of this
            // instance instead of creating a new one; the extras are copied from the first intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling any of the dialogs ends the screen; after a win, the game id goes out as a
        // CountEvent so the list screen raises that game's play count.
        int taskId = getIntent().getIntExtra("task_id", -1);
        if (success && taskId != -1) {
            RxUtils.post(new CountEvent(taskId));
        }
        finish();
    }
}
