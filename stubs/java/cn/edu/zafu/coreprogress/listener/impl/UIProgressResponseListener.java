// Stand-in for CoreProgress (lizhangqu; not in any registry):
// cn.edu.zafu.coreprogress.listener.impl.UIProgressResponseListener. Hands each progress report to
// the main thread: onUIResponseProgress every time, onUIResponseFinish once the body is read to
// its end.
package cn.edu.zafu.coreprogress.listener.impl;

import android.os.Handler;
import android.os.Looper;

import cn.edu.zafu.coreprogress.listener.ProgressResponseListener;

public abstract class UIProgressResponseListener implements ProgressResponseListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onResponseProgress(final long bytesRead, final long contentLength, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUIResponseProgress(bytesRead, contentLength, done);
                if (done) {
                    onUIResponseFinish(bytesRead, contentLength, done);
                }
            }
        });
    }

    public abstract void onUIResponseProgress(long bytesRead, long contentLength, boolean done);

    public void onUIResponseFinish(long bytesRead, long contentLength, boolean done) {
    }
}
