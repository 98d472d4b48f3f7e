/*
 * Starts an asynchronous GET on the shared OkHttp client, wrapped by ProgressHelper so the
 * listener receives download progress, and returns the Call so it can be cancelled.
 */
package com.syridex.net;

import android.text.TextUtils;

import com.syridex.core.http.HttpManager;

import cn.edu.zafu.coreprogress.helper.ProgressHelper;
import cn.edu.zafu.coreprogress.listener.impl.UIProgressResponseListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ApiCalls {
  public static Call enqueue(final String url,
      UIProgressResponseListener parser, Callback callback) {
    // An empty or null URL starts nothing, and the callback is never invoked.
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    OkHttpClient client = HttpManager.getInstance().getClient();

    Request request = new Request.Builder().url(url)
        .build();
    Call call = ProgressHelper.addProgressResponseListener(client, parser).newCall(request);
    call.enqueue(callback);
    return call;
  }
}
