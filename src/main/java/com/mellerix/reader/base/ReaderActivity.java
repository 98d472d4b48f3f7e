/*
 * Full-screen reader that pages through a book with a ViewPager and an adapter supplied by the
 * subclass. onCreate takes the folder and title either from replay data sent back by the island
 * result page or from separate intent extras, finishes when either is empty, builds the views,
 * then sets up the pager one second later. The adapter's completion listener advances one page at
 * a time and, after the last page, finishes and opens a result page. Taps on a page toggle the
 * title bar; lifecycle methods and the back button release the adapter's audio.
 */
package com.mellerix.reader.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mellerix.reader.R;
import com.mellerix.reader.epub.EpubReplayData;
import com.mellerix.reader.view.ZoomOutPageTransformer;
import com.syridex.core.activity.DubbingActivity;
import com.syridex.core.activity.IslandResultActivity;
import com.syridex.core.bean.RawBook;
import com.syridex.core.util.KeepResultIntents;
import com.syridex.event.RxSubscriber;
import com.syridex.event.RxUtils;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.rx.event.NameLevelEvent;

public abstract class ReaderActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Milliseconds between hiding the title bar and hiding the system bars.
     */
    private static final int HIDE_DELAY = 300;
    private boolean controlsVisible;
    private View fullscreenContent;
    private ImageView pauseButton;
    private ImageView dubbingButton;
    private View titleControl;//标题
    protected String title;
    /**
     * Immersive sticky flags hide the status and navigation bars and keep the layout stable;
     * posted by hideControls.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    };
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    protected ViewPager pager;//ViewPager
    private ProgressBar progressBar;
    protected PlayablePagerAdapter.CompletionListener completionListener;
    protected PlayablePagerAdapter adapter;
    protected String bookId;
    protected int taskId;
    private RawBook rawBook;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Controls start visible because onCreate sets controlsVisible, then are hidden 100 ms
        // after creation.
        scheduleHideControls(100);
    }

    protected final Handler handler = new Handler();

    protected String folderPath = "/mnt/sdcard/88_iPad";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controlsVisible = true;
        //岛屿小时从结果页返回，直接用岛屿的数据
        EpubReplayData data = (EpubReplayData) getIntent().getParcelableExtra("extra_data");
        if (data == null) {
            // A missing task_id leaves -1, which makes onResume fetch the book's quiz data from
            // the server.
            taskId = getIntent().getIntExtra("task_id", -1);
            bookId = getIntent().getStringExtra("id");
            folderPath = getIntent().getStringExtra("folderpath");
            title = getIntent().getStringExtra("title");
            rawBook = getIntent().getParcelableExtra("rawbook");
        } else {
            folderPath = data.data;
            title = data.key;
        }
        if (TextUtils.isEmpty(folderPath) || TextUtils.isEmpty(title)) {
            finish();
            return;
        }
        initViews();
        // Pager setup waits one second, so adapter and completionListener stay null until then,
        // which is why lifecycle and click handlers check adapter for null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPager();
            }
        }, 1000);
    }

    private void initViews() {
        setContentView(R.layout.epub_activity_fullscreen);
        ((TextView) findViewById(R.id.title)).setText(title);
        fullscreenContent = findViewById(R.id.fullscreen_content);
        titleControl = findViewById(R.id.title_control);
        findViewById(R.id.back).setOnClickListener(this);
        pauseButton = (ImageView) findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        dubbingButton = (ImageView) findViewById(R.id.dubbing);
        dubbingButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        pager = (ViewPager) findViewById(R.id.pager);
    }

    private void setupPager() {
        // UI work is posted through runOnUiThread so it runs on the main thread whichever thread
        // reports completion. With 5 pages on index 4, nextIndex 5 equals the count, so the reader
        // finishes and opens the result; on index 2 it moves to page 3.
        completionListener = new PlayablePagerAdapter.CompletionListener() {
            @Override
            public void onCompleted() {
                final int nextIndex = pager.getCurrentItem() + 1;
                if (nextIndex == adapter.getCount()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleControls();
                            finish();
                            openResult();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(nextIndex);
                        }
                    });
                }
            }
        };
        adapter = createAdapter();
        // With no adapter, an event carrying the folder path and task id is posted and the
        // activity closes.
        if (adapter == null) {
            RxUtils.post(new NameLevelEvent(folderPath, getIntent().getIntExtra("task_id", 0)));
            finish();
        } else {
            pager.setAdapter(adapter);
            pager.setPageTransformer(true, new ZoomOutPageTransformer());
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i3) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Every page change restarts the page through the subclass hook, refreshes
                    // progress, resets the pause button to the playing image, and shows the
                    // dubbing button only if a quiz is on that page; INVISIBLE keeps its layout
                    // space.
                    onPageShown();
                    progressBar.setProgress(getProgress());
                    pauseButton.setImageResource(R.drawable.disney_playing);
                    if (hasQuizOnPage(i)) {
                        dubbingButton.setVisibility(View.VISIBLE);
                    } else {
                        dubbingButton.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // The first page gets no onPageSelected call, so progress and onPageShown are run
            // directly here.
            progressBar.setProgress(getProgress());
            onPageShown();
        }
    }

    private void loadBook(final String id) {
        // Fetches the book without cache; the result lands in rawBook, which hasQuizOnPage and the
        // dubbing intent read, and until it arrives hasQuizOnPage returns false.
        ApiRequest.create(1, ApiConfig.API_URL)
                .setCache(false).setResponseType(new TypeToken<RawBook>() {
        }.getType())
                .addParams("action", "begin_disney_quiz", "id", id)
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onBookLoaded((RawBook) o);
                    }

                    public void onBookLoaded(RawBook result) {
                        super.onNext(result);
                        rawBook = result;
                    }
                });
    }

    private boolean hasQuizOnPage(int pageNum) {
        if (rawBook == null || rawBook.quiz_data == null) {
            return false;
        }
        // Linear scan comparing each quiz's page_num to the pager's zero-based index.
        for (int i = 0; i < rawBook.quiz_data.size(); i++) {
            if (rawBook.quiz_data.get(i).page_num == pageNum) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前页显示完毕调用
     */
    protected abstract void onPageShown();

    /**
     * 获取adapter
     *
     * @return PlayablePagerAdapter
     */
    protected abstract PlayablePagerAdapter createAdapter();

    /**
     * 获取进度
     * @return 进度
     */
    private int getProgress() {
        // Integer percentage of pages reached, counting the current one: on index 2 of 8 pages, 3
        // * 100 / 8 gives 37.
        return (pager.getCurrentItem() + 1) * 100 / adapter.getCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        // When the adapter reports true from isPlaying, the page content is started again and the
        // button shows the playing image.
        if (adapter != null && adapter != null && adapter.isPlaying()) {
            onPageShown();
            pauseButton.setImageResource(R.drawable.disney_playing);
        }
        // taskId is -1 only when the intent extras were read and had no task_id; the replay path
        // leaves the field at 0, so no fetch happens there.
        if (taskId == -1) {
            loadBook(bookId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        // When isPlaying is false on pause, audio is released and the button switches to the
        // paused image.
        if (adapter != null && adapter != null && !adapter.isPlaying()) {
            adapter.release();
            pauseButton.setImageResource(R.drawable.disney_paused);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler drops the delayed setupPager and the hide runnables, so none of
        // them run after destruction.
        if (adapter != null) {
            adapter.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /****************************************************************
     * 界面显示逻辑
     ****************************************************************/
    public void onPageTapped() {
        toggleControls();
    }

    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void hideControls() {
        controlsVisible = false;
        if (titleControl != null) {
            titleControl.setVisibility(View.GONE);
        }
        // The title bar hides at once and the system bars after HIDE_DELAY; showControls does not
        // bring the system bars back.
        handler.postDelayed(hideSystemUiRunnable, HIDE_DELAY);
    }

    private void showControls() {
        controlsVisible = true;
        if (titleControl != null) {
            titleControl.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleHideControls(int delay) {
        // Removing first keeps at most one hide pending, so repeated calls restart the delay.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, delay);
    }

    /****************************************************************
     * 界面点击事件
     ****************************************************************/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Audio is released before closing so playback and its completion callback stop with the
        // reader.
        if (id == R.id.back) {
            if (adapter != null) {
                adapter.release();
            }
            finish();
        } else if (id == R.id.pause) {
            if (adapter != null) {
                // The button image follows the state after toggling: true from isPlaying shows the
                // paused image, false the playing one.
                adapter.togglePause();
                if (adapter.isPlaying()) {
                    pauseButton.setImageResource(R.drawable.disney_paused);
                } else {
                    pauseButton.setImageResource(R.drawable.disney_playing);
                }
            }
        } else if (id == R.id.dubbing) {
            // The dubbing screen gets the book data, the current page index, the folder and the
            // task id, with dub_type 0.
            Intent intent = new Intent(ReaderActivity.this, DubbingActivity.class);
            intent.putExtra("rawbook", rawBook);
            intent.putExtra("index", pager.getCurrentItem());
            intent.putExtra("folder_path", folderPath);
            intent.putExtra("task_id", getIntent().getIntExtra("task_id", 0));
            intent.putExtra("dub_type", 0);
            startActivity(intent);
        }
    }

    /****************************************************************
     * 结束当前页面，并跳转至结果页
     ****************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 300 closes this reader as well.
        if (resultCode == 300) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void openResult() {
        // Unlike the taskId field, this read defaults to 0, so any missing or non-positive id
        // opens the island result page.
        int taskId = getIntent().getIntExtra("task_id", 0);
        if (taskId > 0) {
            // 非岛屿跳转
            Intent i = KeepResultIntents.createResultIntent(this, taskId);
            startActivity(i);
        } else {
            //岛屿跳转
            Intent intent = new Intent(getApplicationContext(), IslandResultActivity.class);
            intent.putExtra("extra_name", getClass().getName());
            // The class name and replay data let the result page send back extra_data, which
            // onCreate reads instead of the other extras.
            intent.putExtra("extra_data", new EpubReplayData(title, folderPath));
            startActivity(intent);
        }
    }
}
