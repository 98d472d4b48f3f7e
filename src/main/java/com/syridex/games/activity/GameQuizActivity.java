/*
 * Runs a multiple-choice quiz from the GameBean passed in the launching intent, but only when the
 * activity starts in landscape. startQuiz builds a QuizGameSession and shows the first question.
 * Each option tap goes to checkAnswer, which marks the result and plays a sound. After 3.5 seconds
 * it either shows the next question or ends the session with a QuizResultDialog followed by a
 * QuizStatementDialog. currentIndex, correctCount and answering are shared by every step, and the
 * first two are saved across recreation. Finishing posts a CountEvent when the pass threshold is
 * met and a task id was given.
 */
package com.syridex.games.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.core.HimiApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.DialogUtils;
import com.syridex.games.GameResources;
import com.syridex.games.bean.Games.GameBean;
import com.syridex.games.dialog.QuizResultDialog;
import com.syridex.games.dialog.QuizStatementDialog;
import com.syridex.games.logic.QuizGameSession;
import com.syridex.games.view.QuizTargetView;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.CountEvent;

public class GameQuizActivity extends BaseActivity implements DialogInterface.OnCancelListener,View.OnClickListener,
        QuizResultDialog.QuizResultListener{
    private TextView questionView;
    private LinearLayout potionsLayout;
    private TextView progressView;

    /**
     * Zero-based index of the question on screen; the progress text shows it plus one.
     */
    private int currentIndex;
    private int correctCount;
    /**
     * True while option taps are ignored, from an answer until the next question appears;
     * onBackPressed also reads it to tell whether the first question is still unanswered.
     */
    private boolean answering;

    /**
     * Holds whichever result dialog is showing, so onDestroy can dismiss it.
     */
    private Dialog dialog;

    private final String bgmPath = "sound/game_quiz_bgmusic.mp3";

    private final String rightSoundPath = "sound/game_quiz_right.mp3";
    private final String falseSoundPath = "sound/game_quiz_false.mp3";
    private final String nextSoundPath = "sound/game_quiz_next.mp3";

    private QuizGameSession quiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameResources.LayoutResources.game_activity_quiz);
        // In portrait the layout is shown but no quiz is created, so quiz stays null and
        // onRestoreInstanceState skips redrawing.
        if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
            startQuiz();
        }
    }

    private void startQuiz() {
    	// extra_id defaults to -1 when missing and is passed to the session unchanged.
    	final int id = getIntent().getIntExtra("extra_id", -1);
        GameBean game = getIntent().getParcelableExtra("extra_data");
        // A missing game or an empty question list ends the activity at once; finish() then skips
        // its reward check because quiz is still null.
        if(game == null || game.getQuiz_list() == null || game.getQuiz_list().size() == 0){
            ToastUtils.showToast("游戏数据为空!");
            finish();
            return;
        }

        quiz = new QuizGameSession(id, game);

        initViews();

        currentIndex = 0;
        correctCount = 0;
        // Locks taps until showQuestion unlocks them for the first question.
        answering = true;


        SoundManager manager = SoundManager.getInstance();
        // Effects are loaded before the first question so the first answer can play its sound.
        manager.preloadEffect(rightSoundPath);
        manager.preloadEffect(falseSoundPath);
        manager.preloadEffect(nextSoundPath);

        prepareQuestion(game);
        quiz.startGame();
    }
    
    private void initViews() {
    	 findView(GameResources.IdResources.game_quiz_back).setOnClickListener(this);

         questionView = (TextView) findView(GameResources.IdResources.game_quiz_question);
         potionsLayout = (LinearLayout) findView(GameResources.IdResources.quiz_potions_layout);
         ((TextView) findView(GameResources.IdResources.quiz_coin)).setText(String.valueOf(HimiApplication.selfInfo == null ? 0 : HimiApplication.selfInfo.getStars()));
         progressView = (TextView) findView(GameResources.IdResources.quiz_progress);
	}
    
    // showQuestion advances the index again, so the current question is shown
    private void prepareQuestion(GameBean data) {
        currentIndex--;
        SoundManager.getInstance().playMusic(bgmPath, true);
        showQuestion(data);
    }

    private void showQuestion(GameBean data) {
        answering = false;
        currentIndex++;
        // With currentIndex 0 and a goal of 5 the progress reads 1/5; the denominator is the goal,
        // not the list size.
        progressView.setText(TextUtils.concat(String.valueOf(currentIndex+1),"/",String.valueOf(data.getQuiz_goal())));

        GameBean.QuizBean bean = data.getQuiz_list().get(currentIndex);
        questionView.setText(bean.getQuiz_text());

        // Every child of the options layout must be a QuizTargetView; child i gets option i, and
        // checkAnswer relies on that position matching the answer index.
        int childCount = potionsLayout.getChildCount();
        for (int i=0;i<childCount;i++){
            QuizTargetView view = (QuizTargetView) potionsLayout.getChildAt(i);
            view.hideResult();
            view.setOption(i, quiz.getOption(currentIndex, i));
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", currentIndex);
        outState.putInt("correctCount", correctCount);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentIndex = savedInstanceState.getInt("currentIndex");
        correctCount = savedInstanceState.getInt("correctCount");

        // quiz is null when onCreate did not start a quiz, as in portrait; otherwise this shows
        // the saved question again.
        if(quiz != null){
            prepareQuestion(quiz.game);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.getInstance().resumeMusic(bgmPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.getInstance().pauseMusic(bgmPath);
    }

    @Override
    protected void onDestroy() {
        if(dialog!=null){
            dialog.dismiss();
        }
        // Drops a pending advance so the delayed runnable cannot touch views or open a dialog
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        SoundManager.getInstance().releaseMusic(bgmPath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == GameResources.IdResources.game_quiz_back){
            onBackPressed();
        }else if(v instanceof QuizTargetView){
            // Taps made while a result is showing are ignored, so one question cannot be scored
            // twice.
            if(!answering){
                checkAnswer((QuizTargetView)v);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking only while the first question is still unanswered; at any later
        // point the quit dialog asks first, and its confirm button calls finish().
        if(currentIndex == 0 && !answering){
            super.onBackPressed();
        }else{
            DialogUtils.showQuitDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void checkAnswer(final QuizTargetView v) {
        // Input is locked before scoring, so repeated taps during the 3.5-second delay do nothing.
        answering = true;

        int answerIndex = quiz.getAnswerIndex(currentIndex);

        if (v.index == answerIndex) {
            correctCount++;
            v.showResult(true);
            SoundManager.getInstance().playEffect(rightSoundPath);
        }else{
            // A negative answer index means the session has no answer for this question: nothing
            // is highlighted, yet the quiz still advances after the delay.
            if(answerIndex >= 0){
                v.showWrongResult();
                // The correct option is found by its position in the layout, matching the index
                // given to it in showQuestion.
                QuizTargetView ans = (QuizTargetView) potionsLayout.getChildAt(answerIndex);
                ans.showResult(false);
                SoundManager.getInstance().playEffect(falseSoundPath);
            }else{
                ToastUtils.showToast("thers's no answer!");
            }

        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The end is decided by the session's last index rather than by the size of the
                // question list.
                if (currentIndex == quiz.getLastQuizIndex()) {
                	quiz.endGame();

                    // The completion event is logged only when the pass threshold in
                    // isPassed is met.
                    if(isPassed()){
                    	/** 事件埋点 */
                    	AnalyticsEvents.logEvent(getApplicationContext(), "island_games_play_complete");
                    }
                    
                    // The activity serves as cancel listener, so backing out of the dialog
                    // finishes it, and as result listener, so the dialog's button leads to
                    // onResultConfirmed.
                    dialog = new QuizResultDialog(GameQuizActivity.this, GameQuizActivity.this, GameQuizActivity.this);
                    dialog.show();
                } else {
                    SoundManager.getInstance().playEffect(nextSoundPath);
                    showQuestion(quiz.game);
                }
            }
        }, 3500);
    }

    /**
     * Created while the activity is constructed on the main thread, so its delayed runnable
     * updates views on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onResultConfirmed() {
        // The wrong count is the goal minus correct answers: a goal of 5 with 3 correct shows 3
        // and 2.
        dialog = new QuizStatementDialog(GameQuizActivity.this, correctCount, quiz.game.getQuiz_goal() - correctCount,GameQuizActivity.this);
        dialog.show();
    }
    
    @Override
    public void finish() {
    	super.finish();
    	if(quiz == null || quiz.game == null) return;
    	// task_id is a separate extra from extra_id; -1 means no task, so no event is posted.
    	int id = getIntent().getIntExtra("task_id", -1);
    	
    	// Scored at the moment of finishing, so quitting midway still posts the event once enough
    	// answers are already correct.
    	boolean flag = isPassed();
    	if(flag){
    		if(id != -1) { 
    			CountEvent event = new CountEvent(id); 
    			RxUtils.post(event);
    		}
    	}
    }
    //任务完成度判断
    private boolean isPassed() {
    	// Needs at least half the goal: a goal of 5 needs 3 correct, a goal of 4 needs 2, and a
    	// goal of 0 passes with none.
    	return (correctCount >= quiz.game.getQuiz_goal() / 2.0f);
    }
}
