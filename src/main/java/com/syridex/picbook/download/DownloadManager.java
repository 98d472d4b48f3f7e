/*
 * Process-wide singleton that runs file downloads keyed by local path and keeps the in-flight call
 * and a listener for each path. startDownload enqueues the request with a progress listener and an
 * OkHttp callback. The callback writes the body to the file or, on error, deletes the file and
 * reports failure, while the finish callback reports success or failure. Both completion paths
 * call cancel, which removes the entries for the path, so isDownloading turns false and the path
 * can be started again.
 */
package com.syridex.picbook.download;

import com.syridex.file.FileUtils;
import com.syridex.net.ApiCalls;

import android.os.Handler;
import android.os.Looper;

import cn.edu.zafu.coreprogress.listener.impl.UIProgressResponseListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadManager {

    /**
     * Both maps are keyed by localPath, and a path present in calls counts as downloading.
     */
    private Map<String, Call> calls = new HashMap<>();
    private Map<String, DownloadListener> listeners = new HashMap<>();

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once.
     */
    public static DownloadManager getInstance() {
        return DownloadManagerHolder.instance;
    }

    private DownloadManager() {
    }

    public void startDownload(String url, final String localPath, final DownloadListener listener) {

        // A second request for a path that is already in flight is ignored and keeps the first
        // listener, unless setListener replaces it.
        if (!calls.containsKey(localPath)) {
            listeners.put(localPath, listener);
            Call call = ApiCalls.enqueue(url, new UIProgressResponseListener() {
                @Override
                public void onUIResponseProgress(long currentBytes, long countBytes, boolean done) {
                    // The listener is looked up on each event instead of being captured, so a
                    // listener swapped in through setListener gets the later progress events.
                    DownloadListener l = DownloadManager.this.listeners.get(localPath);
                    if (l != null) {
                        l.onProgress(currentBytes, countBytes);
                    }
                }

                @Override
                public void onUIResponseFinish(long currentBytes, long countBytes, boolean done) {
                    super.onUIResponseFinish(currentBytes, countBytes, done);
                    DownloadListener l = DownloadManager.this.listeners.get(localPath);
                    // Entries are dropped before the listener runs, so a listener that restarts
                    // the same path is not blocked by the old call.
                    DownloadManager.this.cancel(localPath);
                    if (l != null) {
                        if (done) {
                            l.onSuccess();
                        } else {
                            l.onFailure();
                        }
                    }
                }
            }, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The partial file is deleted, the entries are dropped and the listener told.
                    FileUtils.deleteFile(localPath);
                    notifyFailure(localPath);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status fails; a missing header counts as length 0 and is handled
                    // like an empty body.
                    if (!response.isSuccessful() || Integer.parseInt(response.header("Content-Length", "0")) == 0) {
                        // Content-Length为0，则下载失败
                        FileUtils.deleteFile(localPath);
                        notifyFailure(localPath);
                        return;
                    }
                    // Only a successful response with a nonzero length is written here; success
                    // and progress reach the listener through the UIProgressResponseListener
                    // callbacks.
                    FileUtils.copyStreamToFile(response.body().byteStream(), localPath);
                }
            });
            calls.put(localPath, call);
        }
    }

    /**
     * Drops the entries of localPath, then tells its listener on the main thread, as the
     * progress callbacks are.
     */
    private void notifyFailure(String localPath) {
        final DownloadListener l = listeners.get(localPath);
        cancel(localPath);
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onFailure();
                }
            });
        }
    }

    /**
     * Adds or replaces the listener for a path; it does not start a download.
     */
    public void setListener(String localPath, DownloadListener listener) {
        listeners.put(localPath, listener);
    }

    public boolean isDownloading(String localPath) {
        return calls.containsKey(localPath);
    }

    /**
     * Cancels every call, then empties both maps, so later failure callbacks find no listener to
     * notify.
     */
    public void cancelAll() {
        if (calls == null || calls.isEmpty()) {
            return;
        }
        synchronized (calls) {
            Iterator<Map.Entry<String, Call>> iterator = calls.entrySet().iterator();
            while (iterator.hasNext()) {
                cancelCall(iterator.next().getValue());
            }
            calls.clear();
            listeners.clear();
        }
    }

    /**
     * Cancels the call unless it is already cancelled, then removes both entries; an unknown path
     * changes nothing.
     */
    public void cancel(String localPath) {
        cancelCall(calls.get(localPath));
        synchronized (calls) {
            calls.remove(localPath);
            listeners.remove(localPath);
        }
    }

    private void cancelCall(Call call) {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Counts listener entries, not calls.
     */
    public int getActiveCount() {
        return listeners.size();
    }

    public interface DownloadListener {
        void onSuccess();

        void onProgress(long progress, long total);

        void onFailure();
    }

    // DownloadManagerHolder
    private static class DownloadManagerHolder {
        private static final DownloadManager instance = new DownloadManager();
    }
}
