/*
 * Runs a timed card-matching round, but only when the activity is created in landscape. The intent
 * supplies a game whose words become a grid of face-down cards. A ready/go animation plays first,
 * then a one-second MSG_TICK loop on the handler counts timeLeft down. Each tapped card is queued
 * on session.cardViews, and every CardFlipDoneEvent from the bus runs checkPair, which compares
 * two queued cards after 500 ms. Matching every card posts MSG_WIN, while reaching zero time ends
 * the round through finishGame and its result dialog; dialogType lets a dialog dismissed in
 * portrait be shown again on return to landscape.
 */
package com.syridex.games.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.core.HimiApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.anim.AnimationListenerAdapter;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.TimeFormatter;
import com.syridex.event.RxBus;
import com.syridex.event.RxUtils;
import com.syridex.games.GameResources;
import com.syridex.games.adapter.GameCardAdapter;
import com.syridex.games.bean.Games;
import com.syridex.games.dialog.GameCardResultDialog;
import com.syridex.games.dialog.WordsDialog;
import com.syridex.games.event.CardFlipDoneEvent;
import com.syridex.games.event.CardRevealEvent;
import com.syridex.games.logic.WordGameSession;
import com.syridex.games.view.CardView;
import com.syridex.rx.event.CountEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GameCardActivity extends BaseActivity implements DialogInterface.OnCancelListener, Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener, GameCardResultDialog.CardResultListener {

  /**
   * Asset paths passed to SoundManager: ready and go play as one-shot music and are released after
   * use, the background track loops and is released in onDestroy, and tap, true and success are
   * preloaded as effects in loadGame.
   */
  private final String readySound = "sound/ready.mp3";
  private final String goSound = "sound/go.mp3";
  private final String bgMusicSound = "sound/game_card_bgmusic.mp3";
  private final String tapSound = "sound/game_card_tap.mp3";
  private final String trueSound = "sound/game_card_true.mp3";
  private final String successSound = "sound/success_music.mp3";

  /**
   * Message codes routed to handleMessage: MSG_WIN is posted once every card is matched, and
   * MSG_TICK once per second while the timer runs.
   */
  private final int MSG_WIN = 1;
  private final int MSG_TICK = 2;

  /**
   * Values kept in dialogType so onConfigurationChanged knows which dialog to rebuild.
   */
  private final int DIALOG_EXIT = 1;
  private final int DIALOG_RESULT = 2;
  private final int DIALOG_LIST = 3;

  /**
   * Filled by subscribeCardEvents and disposed in onDestroy; it stays null when loadGame never
   * runs or returns before creating it, which onDestroy checks.
   */
  private List<Disposable> subscriptions;
  private WordGameSession session;

  private ImageView pauseButton;

  private GridView cardGrid;
  private View readyLayout;
  private ImageView readyGoView;

  private TextView timeText;
  private TextView targetText;

  /**
   * The callback is this activity, so every message and tick lands in handleMessage; onDestroy
   * clears it and sets it to null.
   */
  private Handler handler = new Handler(this);
  /**
   * True between startTimer and pauseTimer; it gates card taps and decides what the pause button
   * does.
   */
  private boolean timerRunning;
  private int dialogType;
  /**
   * Set from dismissDialog when the device leaves landscape, so a dialog is rebuilt on return only
   * if one was open.
   */
  private boolean dialogPending;
  private Dialog dialog;

  /**
   * Seconds remaining, starting from session.getTime() and saved under the key "timeLeave".
   */
  private int timeLeft;

  /**
   * Matched cards, rising by two per pair; the round is won when it equals words.size().
   */
  private int correctCount = 0;
  /**
   * Counts repeats of the ready animation: the repeat seen at 1 swaps in the go image, onResume
   * replays the animation while the count is below 3 and starts the timer directly at 3.
   */
  private int readyRepeat = 0;

  private ArrayList<Games.GameBean.WordsBean> words;
  /**
   * Set by finishGame; it stops further ticks and, together with a task_id extra, makes onCancel
   * post a CountEvent.
   */
  private boolean won;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Layout and game are set up only in landscape; in any other orientation the views stay null
    // and no round starts.
    if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
      setContentView(GameResources.LayoutResources.game_activity_card);
      loadGame();
    }
  }

  private void loadGame() {
    // The game comes as a parcelable under "extra_data" and its id under "extra_id"; a missing
    // game or an empty word list finishes the activity with a toast.
    int taskid = getIntent().getIntExtra("extra_id", -1);
    Games.GameBean game = getIntent().getParcelableExtra("extra_data");
    if (game == null || game.getWords() == null || game.getWords().size() == 0) {
      finish();
      ToastUtils.showToast("游戏数据为空");
      return;
    }

    subscriptions = new ArrayList<>();

    session = new WordGameSession(taskid, game);
    timeLeft = session.getTime();
    // Unless restoring is set, words is replaced by the session's list, so saved word order is
    // kept only when restoring is true at this point.
    if (!restoring) {
      words = session.getShuffledWords();
    }
    // Cards are matched in pairs
    if (words.size() % 2 != 0) {
      ToastUtils.showToast("单词数据错误!");
      return;
    }

    subscribeCardEvents();
    initViews();

    SoundManager.getInstance().preloadEffect(tapSound);
    SoundManager.getInstance().preloadEffect(trueSound);
    SoundManager.getInstance().preloadEffect(successSound);

    session.startGame();
  }

  private void subscribeCardEvents() {
    // Every finished flip animation re-runs checkPair, which acts only once two cards are waiting.
    Disposable disposable1 = RxBus.getInstance().toObservable(CardFlipDoneEvent.class).subscribe(new Consumer<CardFlipDoneEvent>() {
      @Override
      public void accept(CardFlipDoneEvent event) throws Exception {
        checkPair();
      }
    });
    subscriptions.add(disposable1);

    // A revealed card is queued only when no card is waiting, so it can start a pair; in every
    // other case the event is ignored.
    Disposable disposable2 = RxBus.getInstance().toObservable(CardRevealEvent.class).subscribe(new Consumer<CardRevealEvent>() {
      @Override
      public void accept(CardRevealEvent event) throws Exception {
        if (session.cardViews.size() == 0) {
          session.cardViews.add(event.view);
        }
      }
    });
    subscriptions.add(disposable2);
  }

  private void initViews() {
    findView(GameResources.IdResources.game_card_back).setOnClickListener(this);

    pauseButton = (ImageView) findView(GameResources.IdResources.game_card_pause);
    pauseButton.setOnClickListener(this);

    ((ImageView) findView(GameResources.IdResources.game_himi_magic)).startAnimation(
            AnimationUtils.loadAnimation(getApplicationContext(), GameResources.AnimResources.anim_himi_magic));

    ((TextView) findView(GameResources.IdResources.game_coin)).setText(String.valueOf(HimiApplication.selfInfo == null ? 0 : HimiApplication.selfInfo.getStars()));

    targetText = (TextView) findView(GameResources.IdResources.game_target_num);
    // Progress reads matched over total cards, for example 4/12 after two pairs out of twelve
    // words.
    targetText.setText(correctCount + "/" + words.size());
    timeText = (TextView) findView(GameResources.IdResources.game_time);
    timeText.setText(TimeFormatter.formatTime(timeLeft * 1000));

    cardGrid = (GridView) findView(GameResources.IdResources.game_card_grid);
    // Half the card count per row gives two rows: twelve words make six columns.
    cardGrid.setNumColumns(words.size() / 2);
    cardGrid.setAdapter(new GameCardAdapter(session.game.getId(), words));
    cardGrid.setOnItemClickListener(this);

    readyLayout = findView(GameResources.IdResources.ready_layout);
    // Setting even a null listener makes the overlay clickable, so taps during the ready animation
    // are absorbed instead of reaching the cards beneath.
    readyLayout.setOnClickListener(null);
    readyGoView = (ImageView) findView(GameResources.IdResources.readygo);

  }

  private void playReadyAnimation() {
    Animation readyAnim = AnimationUtils.loadAnimation(getApplicationContext(), GameResources.AnimResources.anim_ready);
    readyGoView.setImageResource(GameResources.DrawableResources.game_ready);
    readyAnim.setAnimationListener(new AnimationListenerAdapter() {

      @Override
      public void onAnimationRepeat(Animation animation) {
        super.onAnimationRepeat(animation);
        // Only the repeat seen while the counter is 1 swaps to the go image and sound; every
        // repeat advances readyRepeat.
        if (readyRepeat == 1) {
          readyGoView.setImageResource(GameResources.DrawableResources.game_go);
          SoundManager.getInstance().releaseMusic(readySound);
          SoundManager.getInstance().playMusic(goSound, false);
        }
        readyRepeat++;

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // When the animation ends, the overlay is hidden and the countdown begins, so cards accept
        // taps from then on.
        readyLayout.setVisibility(View.GONE);
        startTimer();
        SoundManager.getInstance().releaseMusic(goSound);
      }

    });
    SoundManager.getInstance().playMusic(readySound, false);
    readyGoView.startAnimation(readyAnim);
  }

  /**
   * The keys written here must match those read in onRestoreInstanceState; the time uses
   * "timeLeave".
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("timeLeave", timeLeft);
    outState.putInt("correctCount", correctCount);
    outState.putParcelableArrayList("words", words);
    outState.putInt("readyRepeat", readyRepeat);
  }

  /**
   * Set only when saved state is applied after the grid exists; onResume then skips the ready
   * overlay, and resetRound clears it.
   */
  private boolean restoring = false;

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    timeLeft = savedInstanceState.getInt("timeLeave");
    correctCount = savedInstanceState.getInt("correctCount");
    readyRepeat = savedInstanceState.getInt("readyRepeat");
    words = savedInstanceState.getParcelableArrayList("words");
    // The grid is null when the activity started outside landscape, and session is then null too,
    // so the adapter is rebuilt only when the grid exists.
    if (cardGrid != null) {
      cardGrid.setAdapter(new GameCardAdapter(session.game.getId(), words));
      restoring = true;
    }
  }

  /**
   * Puts the clock and counters back to their starting values and sets every word's state to 0,
   * keeping the current word order.
   */
  private void resetRound() {
    timeLeft = session.getTime();
    correctCount = 0;
    readyRepeat = 0;
    won = false;
    for (Games.GameBean.WordsBean word : words) {
      word.setState(0);
    }
    restoring = false;
  }

  /**
   * Replays the round in the same instance: state is reset, time and progress are redrawn, the
   * cards are rebound with the same words and the session is started again.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    resetRound();
    timeText.setText(TimeFormatter.formatTime(timeLeft * 1000));
    cardGrid.setAdapter(new GameCardAdapter(session.game.getId(), words));
    targetText.setText(correctCount + "/" + words.size());
    session.startGame();
  }


  @Override
  protected void onResume() {
    super.onResume();
    // A restored round resumes without the overlay; a fresh one below three repeats shows the
    // overlay and plays the ready animation from the start.
    if (restoring) {//恢复 restoring
      readyLayout.setVisibility(View.GONE);
    } else if (readyRepeat < 3 && readyGoView != null) {
      readyLayout.setVisibility(View.VISIBLE);
      playReadyAnimation();
    }
    // Once the ready sequence has finished, resuming goes straight back to the countdown.
    if (readyRepeat == 3) {
      startTimer();
    }
  }

  private void startTimer() {
    timerRunning = true;
    // Any pending tick is removed first so only one loop exists; a resume and a pause-button start
    // in a row never make the clock run at double speed.
    handler.removeMessages(MSG_TICK);
    handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), 1000);
    SoundManager.getInstance().playMusicLooped(bgMusicSound, true, true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    pauseTimer();
  }

  private void pauseTimer() {
    timerRunning = false;
    handler.removeMessages(MSG_TICK);
    SoundManager.getInstance().pauseCurrentMusic();
  }

  @Override
  protected void onDestroy() {
    // The handler is then cleared of pending ticks, win messages and delayed pair checks, and set
    // to null.
    dismissDialog();
    super.onDestroy();
    SoundManager.getInstance().releaseMusic(bgMusicSound);
    handler.removeCallbacksAndMessages(null);
    handler = null;

    if (subscriptions != null) {
      for (Disposable subscription : subscriptions) {
        if (!subscription.isDisposed()) {
          subscription.dispose();
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (GameResources.IdResources.game_card_back == id) {
      // The back button goes through onBackPressed, which pauses and asks before leaving.
      onBackPressed();
    } else if (GameResources.IdResources.game_card_pause == id) {
      // The pause button toggles; resuming goes through startTimer, which also restarts the
      // music.
      if (timerRunning) {
        pauseTimer();
        pauseButton.setImageResource(GameResources.DrawableResources.game_card_continue);
      } else {
        startTimer();
        pauseButton.setImageResource(GameResources.DrawableResources.game_card_pause);
      }
    }
  }

  @Override
  public void onBackPressed() {
    pauseTimer();
    showExitDialog();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Taps count only while the clock runs; a card whose getState() is not 0 just plays the tap
    // sound and is not queued.
    if (timerRunning) {
      SoundManager.getInstance().playEffect(tapSound);
      CardView cardView = (CardView) view;
      if (cardView.getState() == 0) {
        cardView.flipToFront();
        session.cardViews.add(cardView);
      }
    }
  }

  private void checkPair() {
    // Two waiting cards are taken at a time; with only one, nothing happens until the next flip
    // event. The 500 ms delay leaves both faces showing before they vanish or turn back.
    if (session.cardViews.size() > 1) {
      final CardView first = session.cardViews.pop();
      final CardView second = session.cardViews.pop();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Cards match when their word strings are equal, so two cards built from the same word
          // form a pair.
          if (first.word.getWord().equals(second.word.getWord())) {
            correctCount += 2;
            targetText.setText(correctCount + "/" + words.size());
            SoundManager.getInstance().playEffect(trueSound);
            first.playDisappear();
            second.playDisappear();
            // The win goes through MSG_WIN with zero delay, so the result dialog opens on a later
            // handler turn rather than inside this runnable.
            if (correctCount == words.size()) {
              SoundManager.getInstance().playEffect(successSound);
              handler.sendMessageDelayed(handler.obtainMessage(MSG_WIN), 0);
            }
          } else {
            first.flipToBack();
            second.flipToBack();
          }

        }
      }, 500);
    }
  }

  /**
   * Records the outcome and shows the result dialog; only a win also logs the analytics event and
   * calls session.endGame().
   */
  private void finishGame(boolean win) {
    won = win;
    showResultDialog(win);
    if (win) {
      AnalyticsEvents.logEvent(getApplicationContext(), "island_games_play_complete");
      session.endGame();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Leaving landscape dismisses any dialog and remembers whether one was open; returning
    // rebuilds it from dialogType, and the result dialog reuses won.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // dismissDialog returns true only if a dialog was still showing.
      if (dialogPending) {
        switch (dialogType) {
          case DIALOG_EXIT:
            showExitDialog();
            break;
          case DIALOG_RESULT:
            showResultDialog(won);
            break;
          case DIALOG_LIST:
            showGameListDialog();
            break;
        }
      }
    } else {
      dialogPending = dismissDialog();
    }
  }

  private void showExitDialog() {
    dismissDialog();

    // One listener resumes the timer and closes the dialog. The other closes it and calls
    // BaseActivity's onBackPressed directly, so this class's override does not show the dialog
    // again.
    dialog = DialogUtils.showQuitNotice(this, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        startTimer();
        if (dialog != null) {
          dialog.dismiss();
        }
      }
    }, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        GameCardActivity.super.onBackPressed();
      }
    });
    dialogType = DIALOG_EXIT;
  }

  private void showResultDialog(boolean success) {
    dismissDialog();
    // Its cancel listener is this activity, so cancelling the result dialog ends the activity
    // through onCancel.
    dialog = new GameCardResultDialog(this, success, this);
    dialog.setOnCancelListener(this);
    dialog.show();
    dialogType = DIALOG_RESULT;
  }

  private void showGameListDialog() {
    dismissDialog();
    dialog = new WordsDialog(this, session.game.getId(), session.getImageWords());
    dialog.setOnCancelListener(this);
    dialog.show();
    dialogType = DIALOG_LIST;
  }

  /**
   * Returns whether the tracked dialog was showing; the field is not cleared, so it keeps pointing
   * at the last dialog.
   */
  private boolean dismissDialog() {
    boolean dismissed = false;
    if (dialog != null) {
      dismissed = dialog.isShowing();
      dialog.dismiss();
    }
    return dismissed;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Each tick decrements, redraws and schedules the next tick. Returning false also lets the
    // Handler's own handleMessage run, which does nothing for a plain Handler.
    switch (msg.what) {
      case MSG_WIN:
        finishGame(true);
        break;
      case MSG_TICK:
        // After a win or a timeout the clock stands, though a tick was due or onResume starts one.
        if (won || timeLeft <= 0) break;
        timeLeft--;
        // Example: at timeLeft 1 the tick drops it to 0 and finishGame runs instead of scheduling
        // another tick, counting a win only if every card is matched.
        if (timeLeft == 0) {
          finishGame(correctCount == words.size());
        } else {
          timeText.setText(TimeFormatter.formatTime(timeLeft * 1000));
          handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), 1000);
        }
        break;
    }

    return false;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // The task is read from "task_id", a different extra from the "extra_id" used in loadGame;
    // only a won round with that extra posts a CountEvent, and any cancel finishes the activity.
    int taskId = getIntent().getIntExtra("task_id", -1);
    if (won && taskId != -1) {
      RxUtils.post(new CountEvent(taskId));
    }
    finish();
  }

  @Override
  public void onResult(boolean detail) {
    // True opens the word list dialog; false dismisses the dialog and starts this activity class
    // with a plain intent.
    if (detail) {
      showGameListDialog();
    } else {
      dismissDialog();
      startActivity(new Intent(this, GameCardActivity.class));
    }
  }

}
