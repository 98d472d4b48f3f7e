/*
 * Builds the loader from the intent's item, then listens for two events. WordsData starts the
 * first word; a DownloadState with enabled set schedules the next word on the handler.
 * showNextWord is the single step that advances: it takes the next word from the loader, updates
 * the counter and binds the word, or ends the screen when none is left. The lifecycle methods
 * forward pause and resume to PhonicsView.
 */
package com.syridex.phonics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syridex.core.activity.BaseActivity;
import com.syridex.event.RxUtils;
import com.syridex.phonics.R;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.bean.WordsData;
import com.syridex.phonics.bean.state.DownloadState;
import com.syridex.phonics.loader.WordListLoader;
import com.syridex.phonics.view.PhonicsView;
import com.syridex.rx.event.CountEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * The word game of one downloaded letter group (extra_data: its MenuItem; task_id when opened for
 * a plan task). The words of spelling_words are played one after another in PhonicsView; when a
 * word is done (DownloadState with enabled set) the next follows, and after the last the screen
 * closes, reporting a task as done.
 */
public class PhonicsWordActivity extends BaseActivity implements View.OnClickListener {

    private WordListLoader loader;
    private PhonicsView phonicsView;
    private TextView indexView;
    private int taskId;
    /**
     * Created along with the activity on the main thread, so the delayed next-word steps also run
     * on that thread.
     */
    private final Handler handler = new Handler();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.phonics_activity_word);
        MenuItem item = getIntent().getParcelableExtra("extra_data");
        // 0 is the default when task_id is absent, and it means no task is reported at the end.
        taskId = getIntent().getIntExtra("task_id", 0);
        findView(R.id.phonics_iv_back).setOnClickListener(this);
        phonicsView = findView(R.id.phonics_view);
        indexView = findView(R.id.phonics_tv_index);
        loader = new WordListLoader(item);

        subscriptions.add(RxUtils.subscribe(WordsData.class, true, new Consumer<WordsData>() {
            @Override
            public void accept(WordsData data) {
                // The event's payload is not read; the words come from the loader through
                // nextWord.
                showNextWord();
            }
        }));
        subscriptions.add(RxUtils.subscribe(DownloadState.class, true, new Consumer<DownloadState>() {
            @Override
            public void accept(DownloadState state) {
                // enabled: every card of the word was placed; progress: length of the word audio
                if (state.enabled) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNextWord();
                        }
                    }, state.progress > 0 ? state.progress : 1000);
                }
            }
        }));
        addSubscription(loader.loadWords());
    }

    private void showNextWord() {
        WordsData.Word word = loader.nextWord();
        if (word == null) {
            if (taskId != 0) {
                // Posted before finish, and only for a nonzero task id.
                RxUtils.post(new CountEvent(taskId));
            }
            finish();
            return;
        }
        // The counter is set before binding, so the third of ten words shows 3/10.
        indexView.setText(loader.currentWordIndex() + "/" + loader.wordCount());
        phonicsView.bindWord(loader, word);
    }

    @Override
    protected void onResume() {
        super.onResume();
        phonicsView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        phonicsView.pause();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending next-word step, which would otherwise call finish or bind a word after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);
        subscriptions.dispose();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.phonics_iv_back) {
            finish();
        }
    }
}
