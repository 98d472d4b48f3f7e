package com.syridex.net;

import android.text.TextUtils;

import com.syridex.core.http.HttpManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ApiCalls {
  public static Call enqueue(final String url,
      c.a.a.a.b.a.a_2 parser, Callback callback) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    OkHttpClient client = HttpManager.getInstance().getClient();

    Request request = new Request.Builder().url(url)
        .build();
    Call call = c.a.a.a.a.a_2.a(client, parser).a(request);
    call.enqueue(callback);
    return call;
  }
}
