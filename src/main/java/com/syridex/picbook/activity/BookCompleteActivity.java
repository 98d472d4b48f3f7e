/*
 * Shows the end-of-book screen: on creation it plays a one-shot sound, requests the star count for
 * the book id in the "id" extra, and swaps the loading view for the result panel once the request
 * ends. The redo and next buttons and the back key post bus events that BookDetailActivity listens
 * for: RereadEvent sends the reader back to its first page, and ExitBookEvent closes it. The
 * overridden finish() also posts a CountEvent when a nonzero "task_id" extra was passed, and both
 * buttons go through it.
 */
package com.syridex.picbook.activity;

import android.os.Bundle;
import android.view.View;

import com.syridex.core.activity.BaseActivity;
import com.syridex.core.audio.SoundManager;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.CountEvent;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.ReadStar;
import com.syridex.picbook.event.ExitBookEvent;
import com.syridex.picbook.event.RereadEvent;
import com.syridex.picbook.ui.BookFinishUi;

public class BookCompleteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same path is used to play the sound in initViews and to release it in onDestroy, so the
     * two must stay equal.
     */
    private final String winSoundPath = "sound/wow.mp3";

    private View loadingView;
    private BookFinishUi finishUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_activity_book_finish);
        initViews();
        String id = getIntent().getStringExtra("id");
        loadStars(id);
    }

    private void initViews() {
        loadingView = findViewById(R.id.finish_loading);
        finishUi = (BookFinishUi) findViewById(R.id.finish_ui);
        findViewById(R.id.redo).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        SoundManager.getInstance().playMusic(winSoundPath, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().releaseMusic(winSoundPath);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int taskId = getIntent().getIntExtra("task_id", 0);
        if (id == R.id.redo) {
            // BookDetailActivity answers RereadEvent by returning to page one and clearing
            // auto-read, so finishing here lands the reader back at the start.
            RxBus.getInstance().post(new RereadEvent());
            finish();
        } else if (id == R.id.next) {
            // BookDetailActivity finishes itself on ExitBookEvent, so the reader closes along with
            // this screen.
            RxBus.getInstance().post(new ExitBookEvent());
            finish();
        }
    }

    private void loadStars(String id) {
        // Sends action read_done with the book id. Error and completion both call showStars(0), so
        // the loading view is replaced even when the request fails.
        ApiRequest.create(1, ApiConfig.API_URL)
                .setResponseType(new com.google.gson.reflect.TypeToken<ReadStar>(){}.getType())
                .addParams("action", "read_done",
                        "book", id)
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((ReadStar) o);
                    }

                    public void onResult(ReadStar data) {
                        showStars(data.stars);
                    }

                    @Override
                    public void onComplete() {
                        showStars(0);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showStars(0);
                    }
                });
    }

    /**
     * Swaps the loading view for the result panel and passes the count to it.
     */
    private void showStars(int count) {
        loadingView.setVisibility(View.GONE);
        finishUi.setVisibility(View.VISIBLE);
        finishUi.setGold(count);
    }

    @Override
    public void onBackPressed() {
        // Posting before super lets the reader close together with this screen.
        RxBus.getInstance().post(new ExitBookEvent());
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        int taskId = getIntent().getIntExtra("task_id", 0);
        // Zero is the default when no task id was passed, and then no CountEvent is sent.
        if (taskId != 0) {
            CountEvent event = new CountEvent(taskId);
            RxUtils.post(event);
        }

    }
}
