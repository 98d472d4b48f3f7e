// Stand-in for CoreProgress (lizhangqu; not in any registry):
// cn.edu.zafu.coreprogress.helper.ProgressHelper.
package cn.edu.zafu.coreprogress.helper;

import java.io.IOException;

import cn.edu.zafu.coreprogress.listener.ProgressResponseListener;
import cn.edu.zafu.coreprogress.progress.ProgressResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class ProgressHelper {

    /**
     * Returns a copy of client whose network interceptor wraps each response body, so reading it
     * reports progress to progressListener. With no listener the client is returned as it is.
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client,
            final ProgressResponseListener progressListener) {
        if (progressListener == null) {
            return client;
        }
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        }).build();
    }
}
