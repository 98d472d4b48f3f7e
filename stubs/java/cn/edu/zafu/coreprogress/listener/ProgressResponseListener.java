// Stand-in for CoreProgress (lizhangqu, OkHttp progress helper; not in any registry):
// cn.edu.zafu.coreprogress.listener.ProgressResponseListener.
package cn.edu.zafu.coreprogress.listener;

public interface ProgressResponseListener {
    /** Called on the reading thread after each read; done once the body is read to its end. */
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
