/*
 * A book tile that shows the cover with a round progress overlay and, on tap, downloads, cancels
 * or opens the book's zip archive. setBookData picks the starting state on a computation thread:
 * the file's MD5 is checked against the expected hash, or the shared download manager is asked
 * whether the path is already in progress. The state is then applied on the main thread. Idle or
 * cancelled taps fetch a download URL once, then start or reattach to the download, and a
 * downloaded tap unzips on an io thread and launches the reader. Listener results are posted back
 * to the UI thread.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mellerix.reader.DisneyEpubDisplayActivity;
import com.google.gson.reflect.TypeToken;
import com.syridex.file.Md5Utils;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.ToastUtils;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.bean.DSNBookDownloadUrl;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.StoragePaths;
import com.syridex.core.util.ZipUtils;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.LoadingHideEvent;
import com.syridex.rx.event.LoadingShowEvent;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.DSNBooks;
import com.syridex.picbook.download.DownloadManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class DSNBookView extends RelativeLayout implements View.OnClickListener {

    /**
     * Visible only in state 1; states 0, 2 and 3 all hide it.
     */
    private RoundProgressBar progressBar;

    private ImageView coverView;

    /**
     * Shared singleton whose tasks are keyed by the local zip path, so several views of one book
     * refer to the same task.
     */
    private DownloadManager downloader;

    /**
     * Cleared in setBookData, so a view given a new book never reuses the previous book's URL.
     */
    private DSNBookDownloadUrl downloadUrl;

    /**
     * Set on the background thread in setBookData; it is the downloader key and the unzip source.
     */
    private String localPath;

    // 0: not downloaded, 1: downloading, 2: cancelled, 3: downloaded
    private int state;

    private DSNBooks.DSNBook book;

    /**
     * Static, so an unzip started from any tile blocks opening from every tile until it ends.
     */
    private static boolean unzipping;

    public DSNBookView(Context context) {
        super(context);
        initViews(context);
    }

    public DSNBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DSNBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.pb_ui_dsn_book, this);
        progressBar = (RoundProgressBar) findViewById(R.id.progress);
        coverView = (ImageView) findViewById(R.id.book_cover);
        // The whole tile is the click target, because onInterceptTouchEvent keeps touches from the
        // children.
        setOnClickListener(this);
        downloader = DownloadManager.getInstance();
    }

    public void onDownloadComplete() {
        state = 3;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Scales a fraction from 0 to 1 to a percentage and truncates it, so 0.375 becomes 37.
     */
    public void updateProgress(float progress) {
        progressBar.setProgress((int) (progress * 100));
    }

    public void reset() {

    }

    /**
     * Binds a book: loads the cover, drops any old URL, then sets the state from the file on disk
     * and the downloader.
     */
    public void setBookData(final DSNBooks.DSNBook dsnBook) {
        String pic = dsnBook.pic;
        ImageLoader.loadImageUri(pic, coverView);
        this.book = dsnBook;
        downloadUrl = null;
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> subscriber) throws Exception {
                localPath = StoragePaths.getBookPath(dsnBook.down_url) + ".zip";
                File file = new File(localPath);
                String md5 = Md5Utils.md5File(localPath);
                // A file that exists with a matching non-empty hash is state 3. A missing or
                // partial file with an active task is state 1, and anything else is state 0.
                if (file.exists() && !TextUtils.isEmpty(md5) && md5.equals(dsnBook.file_md5)) {
                    subscriber.onNext(3);
                } else if (downloader.isDownloading(localPath)) {
                    subscriber.onNext(1);
                    // Reattaches this view's listener so progress from a download started earlier
                    // reaches this tile.
                    downloader.setListener(localPath, downloadListener);
                } else {
                    subscriber.onNext(0);
                }
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    state = integer;
                    updateState();
                }
            });
    }

    private void getDownloadUrl() {
        // At five or more active downloads no request is made and only a toast is shown.
        if (downloader.getActiveCount() >= 5) {
            ToastUtils.showToast("下载任务数量太多，请稍等");
        } else {
            ApiRequest.create(1, ApiConfig.API_URL)
                .setCache(true)
                .setEmitOnce(true)
                .setResponseType(new TypeToken<DSNBookDownloadUrl>() {
                }.getType())
                .addParams("action", "download_disney_book",
                    "id",
                    String.valueOf(book.id))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object result) {
                        onUrlReceived((DSNBookDownloadUrl) result);
                    }

                    public void onUrlReceived(DSNBookDownloadUrl downloadBean) {
                        super.onNext(downloadBean);
                        // The URL is kept for this book, so taps after a cancel or a failure skip
                        // the API request and start the download directly.
                        downloadUrl = downloadBean;
                        startDownload();
                    }
                }.setShowLoading(true));
        }
    }

    private void updateState() {
        switch (state) {
        case 0:
            progressBar.setVisibility(View.GONE);
            break;
        case 1:
            progressBar.setVisibility(View.VISIBLE);
            break;
        case 2:
            progressBar.setVisibility(View.GONE);
            break;
        case 3:
            onDownloadComplete();
            break;
        }
    }

    /**
     * Returning true routes every touch to this layout, so the cover and the progress bar never
     * consume clicks.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (state) {
        case 0:
        case 2:
            // The API request is made only when no URL is cached for this book yet.
            if (downloadUrl == null) {
                getDownloadUrl();
            } else {
                startDownload();
            }
            break;
        case 1:
            // Cancels by path and moves to state 2; the next tap restarts through startDownload if
            // a URL is cached.
            downloader.cancel(localPath);
            state = 2;
            updateState();
            break;
        case 3:
            // While any tile is unzipping, opening is refused with a toast instead of starting a
            // second unzip.
            if (!unzipping) {
                openBook();
            } else {
                ToastUtils.showToast("正在解压文件，请稍等");
            }

            break;
        }
    }

    /**
     * Sets state 1 first so the progress bar appears immediately, then either joins an existing
     * task for the path or starts a new one.
     */
    private void startDownload() {
        state = 1;
        updateState();
        if (downloader.isDownloading(localPath)) {
            ToastUtils.showToast("任务正在进行，请稍等");
            downloader.setListener(localPath, downloadListener);
        } else {
            downloader.startDownload(downloadUrl.download_url, localPath, downloadListener);
        }
    }

    private void openBook() {
        // Shows the loading overlay; the consumer hides it on both the success path and the
        // failure path.
        RxBus.getInstance().post(new LoadingShowEvent());
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> subscriber) throws Exception {
                unzipping = true;
                // The extraction folder is derived from the zip path.
                String folderpath = StoragePaths.getBookPath(localPath);
                try {
                    ZipUtils.unzip(new File(localPath), folderpath);
                    subscriber.onNext(folderpath);
                } catch (IOException e) {
                    unzipping = false;
                    // Failure emits an empty string, which the consumer treats as "do not open".
                    subscriber.onNext("");
                    e.printStackTrace();
                }
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String folderpath) throws Exception {
                    RxBus.getInstance().post(new LoadingHideEvent());
                    // Cleared here as well as in the catch, so the flag resets after a successful
                    // unzip too.
                    unzipping = false;
                    if (!TextUtils.isEmpty(folderpath)) {
                        AnalyticsEvents.logEvent(getContext(), "island_disneyland_readbook");
                        // Saves the extracted folder path in preferences under "book_path".
                        ConfigPrefs.getInstance().putString("book_path", folderpath);
                        Intent intent = new Intent(getContext(), DisneyEpubDisplayActivity.class);
                        intent.putExtra("folderpath", folderpath);
                        intent.putExtra("title", book.title);
                        intent.putExtra("id", String.valueOf(book.id));
                        // Needed so the activity can be started from a context that is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                }
            });
    }

    /**
     * Cancels every task in the shared manager, not only this book's download.
     */
    public void release(){
        downloader.cancelAll();
    }

    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onSuccess() {
            // Success and failure are posted to the UI thread because they change view visibility.
            post(new Runnable() {
                @Override
                public void run() {
                    onDownloadComplete();
                }
            });
        }

        @Override
        public void onFailure() {
            post(new Runnable() {
                @Override
                public void run() {
                    // Failure returns the tile to state 0; the cached URL means the next tap skips
                    // the API request.
                    state = 0;
                    updateState();
                }
            });
        }

        @Override
        public void onProgress(long totalBytes, long totalSize) {
            // Called without posting to the UI thread. Float division, so 512 of 2048 bytes gives
            // 0.25, shown as 25.
            updateProgress((float) totalBytes / (float) totalSize);
        }
    };
}
