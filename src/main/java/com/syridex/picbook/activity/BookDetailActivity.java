/*
 * Displays a book page by page in a ViewPager and plays each page's narration through the audio
 * binder supplied by AudioBaseActivity. The id in the "book" extra is fetched, and the encoded
 * body is decoded with the response nonce and parsed into decodedBook. After that the page adapter
 * is attached and page 0 is selected, and every page selection starts that page's first section
 * audio. When playback reports back on a page that is not the last, the reader either advances
 * (auto-read) or stops; on the last page it posts a finished event and opens BookCompleteActivity.
 * Bus subscriptions let that screen reset this one or close it, and PlayEvent switches the reader
 * into dubbing mode.
 */
package com.syridex.picbook.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.AudioBaseActivity;
import com.syridex.core.activity.DubbingActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.bean.RawBook;
import com.syridex.core.ui.BaseViewPager;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.LoadingHideEvent;
import com.syridex.rx.event.LoadingShowEvent;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.DecodeBook;
import com.syridex.picbook.download.KeyedBase64Decoder;
import com.syridex.picbook.event.ExitBookEvent;
import com.syridex.picbook.event.PlayEvent;
import com.syridex.picbook.event.PlayFinishedEvent;
import com.syridex.picbook.event.ReadFinishedEvent;
import com.syridex.picbook.event.RereadEvent;
import com.syridex.picbook.ui.PageView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BookDetailActivity extends AudioBaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * Values for the "type" extra and the type field; only MODE_NORMAL lets advancePage turn
     * pages.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_DUBBING = 1;

    private int type;

    private TextView titleText;
    private ProgressBar progressBar;
    private BaseViewPager pager;
    private View titleBar;
    private ImageView backButton, playButton, retryButton, autoReadButton, dubbingButton;
    private RelativeLayout autoReadLayout;
    private PageAdapter pageAdapter;

    private RawBook rawBook;
    private DecodeBook decodedBook;

    private Disposable playSubscription;
    private Disposable resetSubscription;
    private Disposable exitSubscription;

    /**
     * Toggled by the auto-read control; when true, onPlayerReady moves to the next page instead of
     * stopping.
     */
    private boolean autoRead;

    private Handler handler = new Handler();
    /**
     * Posted by showControls with a 3000 ms delay and removed on each new touch, so the bar hides
     * three seconds after the last touch.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.pb_activity_book_detail);
        type = getIntent().getIntExtra("type", MODE_NORMAL);
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findView(R.id.tv_title);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        pager = (BaseViewPager) findView(R.id.pager);
        // Returning false leaves touch handling to the pager itself.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        titleBar = findView(R.id.rl_title);
        backButton = (ImageView) findView(R.id.btn_back);
        playButton = (ImageView) findView(R.id.btn_play);
        retryButton = (ImageView) findView(R.id.btn_retry);
        autoReadButton = (ImageView) findView(R.id.btn_auto_read);
        autoReadLayout = (RelativeLayout) findView(R.id.rl_auto_read);
        dubbingButton = (ImageView) findView(R.id.btn_dubbing);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        dubbingButton.setOnClickListener(this);
        autoReadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips autoRead and swaps the control's background to match the new
                // state.
                if (!autoRead) {
                    autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_begin);
                    autoRead = true;
                } else {
                    autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_stop);
                    autoRead = false;
                }
            }
        });
        showControls();
        // Posted by BookCompleteActivity's redo button.
        resetSubscription = RxBus.getInstance()
                .toObservable(RereadEvent.class)
                .subscribe(new Consumer<RereadEvent>() {
                    @Override
                    public void accept(RereadEvent event) throws Exception {
                        resetToFirstPage();
                    }
                });
        // Posted by BookCompleteActivity's next button and back key.
        exitSubscription = RxBus.getInstance()
                .toObservable(ExitBookEvent.class)
                .subscribe(new Consumer<ExitBookEvent>() {
                    @Override
                    public void accept(ExitBookEvent event) throws Exception {
                        finish();
                    }
                });
        // Rewinds to page one. In MODE_NORMAL it switches to MODE_DUBBING, which stops advancePage
        // from turning pages; a further PlayEvent while in dubbing mode shows a toast and closes
        // the reader.
        playSubscription = RxBus.getInstance().toObservable(PlayEvent.class)
                .subscribe(new Consumer<PlayEvent>() {
                    @Override
                    public void accept(PlayEvent playEvent) throws Exception {
                        resetToFirstPage();
                        if (type == MODE_DUBBING) {
                            ToastUtils.showToast("暂未开放play功能");
                            finish();
                        } else {
                            type = MODE_DUBBING;
                        }

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches this activity as the binder's callback on return. Binder state 0 restarts
        // the current section, state 2 resumes and shows the pause icon, and any other state is
        // left alone.
        if (audioBinder != null) {
            audioBinder.setCallback(this);
            int status = audioBinder.getState();
            switch (status) {
                case 0:
                    playCurrentSection();
                    break;
                case 2:
                    audioBinder.resume();
                    playButton.setImageResource(R.drawable.pb_btn_pause);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only state 1 is paused here, and the icon switches back to play.
        if (audioBinder != null && audioBinder.getState() == 1) {
            audioBinder.pause();
            playButton.setImageResource(R.drawable.btn_play);
        }
    }

    private void resetToFirstPage() {
        // Besides rewinding, turns auto-read off so the replay does not run through the pages on
        // its own.
        if (pager != null) {
            pager.setCurrentItem(0);
            autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_stop);
            autoRead = false;
        }
    }

    @Override
    protected void initLoadingViews() {
        // The base class calls this to start loading; the "book" extra is the id sent to the
        // server.
        String book = getIntent().getStringExtra("book");
        loadBook(book);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch anywhere in the window before normal dispatch, so any touch keeps
        // the controls visible.
        showControls();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_play) {
            if (audioBinder != null) {
                AnalyticsEvents.logEvent(BookDetailActivity.this, "island_guidedreading_play");
                int status = audioBinder.getState();
                // The play button cycles through states: 0 starts the current section, 1 pauses,
                // and 2 resumes, and the icon switches between pause and play to match.
                switch (status) {
                    case 0:
                        playCurrentSection();
                        break;
                    case 1:
                        audioBinder.pause();
                        playButton.setImageResource(R.drawable.btn_play);
                        break;
                    case 2:
                        audioBinder.resume();
                        playButton.setImageResource(R.drawable.pb_btn_pause);
                        break;
                }
            }
        } else if (id == R.id.btn_retry) {
            AnalyticsEvents.logEvent(BookDetailActivity.this, "island_guidedreading_read");
            // Calls playCurrentSection directly, without checking the binder state.
            playCurrentSection();
        } else if (id == R.id.btn_dubbing) {
            // The dubbing screen gets the raw book, its id and a 1-based page index; for example,
            // pager item 2 is sent as 3.
            Intent intent = new Intent(this, DubbingActivity.class);
            intent.putExtra("rawbook", rawBook);
            intent.putExtra("book", getIntent().getStringExtra("book"));
            intent.putExtra("index", pager.getCurrentItem() + 1);
            intent.putExtra("dub_type", 1);
            startActivity(intent);
        }
    }

    private void showControls() {
        // Removing the pending hide first means repeated calls keep only one timer alive.
        handler.removeCallbacks(hideControlsTask);
        titleBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        handler.postDelayed(hideControlsTask, 3000L);
    }

    private void hideControls() {
        titleBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    private void loadBook(String id) {
        RxBus.getInstance().post(new LoadingShowEvent());
        // The result callback decodes and parses before any UI work, and the UI changes below are
        // wrapped in runOnUiThread because setMainThread(false) is requested.
        ApiRequest request = ApiRequest.create(1, ApiConfig.BOOK_URL)
                .setCache(true)
                .setEmitOnce(true)
                .setMainThread(false)
                .setResponseType(new com.google.gson.reflect.TypeToken<RawBook>(){}.getType())
                .addParams("action", "get_book", "book", id);
        request.subscribe(new RxSubscriber() {
            @Override
            public void onNext(Object o) {
                onResult((RawBook) o);
            }

            public void onResult(RawBook book) {
                rawBook = book;
                // book_encoded is decoded with the nonce from the same response into the JSON that
                // Gson maps onto DecodeBook.
                String json = KeyedBase64Decoder.decode(book.book_encoded, book.nonce);
                decodedBook = new Gson().fromJson(json, DecodeBook.class);
                if (decodedBook != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RxBus.getInstance().post(new LoadingHideEvent());
                            // The first load builds the adapter and calls onPageSelected(0) by
                            // hand, because setCurrentItem(0) on a pager already at item 0 does
                            // not fire the selection callback; that call is what sets progress and
                            // starts the first page's audio. A later result only refreshes the
                            // adapter.
                            if (pageAdapter == null) {
                                pageAdapter = new PageAdapter();
                                pager.setAdapter(pageAdapter);
                                pager.addOnPageChangeListener(BookDetailActivity.this);
                                pager.setCurrentItem(0);
                                onPageSelected(0);
                            } else {
                                pageAdapter.notifyDataSetChanged();
                            }
                            titleText.setText(decodedBook.title);
                        }
                    });

                }
            }
        });
        addSubscription(request);
    }

    @Override
    protected void onDestroy() {
        // Clears the pending hide task before the handler is dropped, so hideControls cannot run
        // afterwards. The bus subscriptions are then disposed so later events no longer reach this
        // activity.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        disposeSubscription(playSubscription);
        disposeSubscription(resetSubscription);
        disposeSubscription(exitSubscription);
        super.onDestroy();
    }

    /**
     * Tolerates null and already-disposed handles.
     */
    private void disposeSubscription(Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Progress is the 1-based page over the page count, as an integer percent: item 1 of 5
        // gives 2*100/5 = 40, and item 0 of 3 gives 100/3 = 33.
        progressBar.setProgress((i + 1) * 100 / pageAdapter.getCount());
        playCurrentSection();
        // Quiz pages are matched by 1-based number, so the current item is looked up as item + 1.
        // INVISIBLE keeps the dubbing button's layout space.
        if (hasQuizOnPage(pager.getCurrentItem() + 1)) {
            dubbingButton.setVisibility(View.VISIBLE);
        } else {
            dubbingButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Does nothing until the book is decoded. Only the first section of the current page is
     * played, so each page needs at least one section.
     */
    private void playCurrentSection() {
        if (decodedBook == null) {
            return;
        }
        playButton.setImageResource(R.drawable.pb_btn_pause);
        String soundUrl = decodedBook.pages.get(pager.getCurrentItem()).sections.get(0).section_audio;
        // A page without audio is skipped at once, though advancePage only moves in MODE_NORMAL.
        // If the binder is not bound yet, binding is started instead of playing.
        if (TextUtils.isEmpty(soundUrl)) {
            advancePage();
        } else if (audioBinder != null) {
            audioBinder.play(soundUrl);
        } else {
            bindAudioService();
        }
    }

    /**
     * Scans quiz_data for an entry whose page_num equals page; returns false when there is no raw
     * book or no quiz list.
     */
    private boolean hasQuizOnPage(int page) {
        boolean has = false;
        if (rawBook != null) {
            if (rawBook != null && rawBook.quiz_data != null) {
                for (int i = 0, len = rawBook.quiz_data.size(); i < len; i++) {
                    if (rawBook.quiz_data.get(i).page_num == page) {
                        has = true;
                        break;
                    }
                }
            }
        }
        return has;
    }

    @Override
    public void onPlayerReady(MediaPlayer mediaPlayer) {
        // With auto-read on, the next page is selected, and its onPageSelected starts its audio.
        // Without auto-read, playback stops and the play icon returns.
        if (!isLastPage()) {
            if (autoRead) {
                advancePage();
                return;
            }
            audioBinder.stop();
            playButton.setImageResource(R.drawable.btn_play);
            return;
        }

        int taskId = getIntent().getIntExtra("task_id", 0);
        // The last page posts a completion event chosen by mode, then opens the finish screen with
        // the book uid for the star request and the task id for its CountEvent.
        if (type == MODE_DUBBING) {
            RxBus.getInstance().post(new PlayFinishedEvent());
        } else {
            RxBus.getInstance().post(new ReadFinishedEvent());
        }
        Intent intent = new Intent(this, BookCompleteActivity.class);
        intent.putExtra("id", decodedBook.book_uid);
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    private void advancePage() {
        // Page turns are suppressed in dubbing mode. Passing true animates the turn, and the pager
        // then fires onPageSelected for the new page.
        if (type == MODE_NORMAL) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }

    private boolean isLastPage() {
        // For example, with 5 pages the last page is item 4, since 4 + 1 equals the count.
        return pageAdapter.getCount() == pager.getCurrentItem() + 1;
    }

    /**
     * Backs the pager with decodedBook.pages; getCount relies on the adapter being created only
     * after decodedBook is non-null.
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return decodedBook.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new PageView is built for each position and removed again in destroyItem, so pages
            // outside the pager's retained range are not kept.
            PageView pageView = new PageView(BookDetailActivity.this);
            pageView.setPage(decodedBook.pages.get(position));
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
