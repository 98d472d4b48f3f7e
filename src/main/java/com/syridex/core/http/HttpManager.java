/*
 * Central OkHttp wrapper that turns RequestInfo objects into OkHttp requests and runs them
 * synchronously, through a lazily created singleton holding a User-Agent and a shared static
 * client. getInstance builds the first User-Agent from BaseApplication's static version, package
 * and channel fields, so those must be set before the first call. Every built request carries the
 * User-Agent and, when CookieManager has one, the stored Cookie header. The timeout is static and
 * is applied by rebuilding the client, so a change reaches all later calls.
 */
package com.syridex.core.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syridex.core2.BaseApplication;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpManager {

    private static HttpManager instance = null;

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                    // Replaces the default User-Agent with the app-derived one and applies the
                    // one-minute default timeout before the instance is returned.
                    instance.configure(buildUserAgent(false), timeoutMillis);
                }
            }
        }
        return instance;
    }

    private HttpManager() {

    }

    // ====config====
    private static int timeoutMillis = 1000 * 60 * 1; // 1分钟超时

    /**
     * An empty userAgent keeps the current one, but the timeout is always taken, so 0 applies
     * OkHttp's no-timeout meaning to connect, read and write.
     */
    public void configure(String userAgent, int timeout) {
        if (!TextUtils.isEmpty(userAgent)) {
            this.userAgent = userAgent;
        }

        timeoutMillis = timeout;
        rebuildClient();
    }

    private String userAgent = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.94 Safari/537.4X-Requested-With:XMLHttpRequest";

    /**
     * Rebuilds the User-Agent only when the device-id choice changes. buildUserAgent records the
     * new choice in withDeviceId, so repeating the same value does nothing.
     */
    public void setWithDeviceId(boolean deviceId) {
        if (withDeviceId != deviceId) {
            userAgent = buildUserAgent(deviceId);
        }
    }

    private static String appInfo;
    private static boolean withDeviceId = false;

    /**
     * Produces space-separated fields: a fixed prefix, version name, version code, package,
     * platform, form factor, channel, model with spaces stripped ("Pixel 5" becomes "Pixel5") and
     * SDK level. The device id is appended when requested. Every call also updates the static
     * withDeviceId flag.
     */
    public static String buildUserAgent(boolean deviceId) {
        StringBuilder sb = new StringBuilder();
        sb.append("acme.example").append(" ");
        sb.append(BaseApplication.versionName).append(" ");
        sb.append(BaseApplication.versionCode).append(" ");
        sb.append(BaseApplication.packageName).append(" ");
        sb.append("android").append(" ");
        sb.append("phone").append(" ");
        sb.append(BaseApplication.channel).append(" ");
        sb.append(Build.MODEL.replaceAll(" ", "")).append(" ");
        sb.append(Build.VERSION.SDK_INT);
        if (deviceId) {
            sb.append(" ");
            sb.append(getDeviceId());
        }
        withDeviceId = deviceId;
        return sb.toString();
    }

    /**
     * Falls back to Build.SERIAL when the telephony service returns a null or empty id.
     */
    public static String getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Build.SERIAL;
        }
        return deviceId;
    }

    public OkHttpClient getClient() {
        return client;
    }

    // ====http====
    private static OkHttpClient client = new OkHttpClient();

    /**
     * Starts from the current client's builder so its other settings carry over. It then
     * overwrites all three timeouts with timeoutMillis and swaps the static client that later
     * calls use.
     */
    public static void rebuildClient() {

        // 默认配置
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS);

        client = builder.build();
    }

    /**
     * Blocks the calling thread until the response arrives; the caller owns the returned Response
     * and should close it.
     */
    public Response execute(RequestInfo ri) throws IOException {
        return client.newCall(toRequest(ri)).execute();
    }

    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * Only POST gets a body. Every other method string, including unknown ones, is built like a
     * GET with a query string, while the original method name is still passed to buildRequest.
     */
    private Request toRequest(RequestInfo ri) {

        Request request = null;

        switch (ri.method) {
            case HttpMethod.POST:
                request = buildPostRequest(ri);
                break;

            case HttpMethod.GET:
                request = buildGetRequest(ri);
                break;

            default:
                request = buildGetRequest(ri);
                break;
        }

        return request;
    }

    private Request buildGetRequest(RequestInfo ri) {
        final StringBuilder url = new StringBuilder(ri.url);

        if (ri.params != null) {

            url.append(ri.url.indexOf("?") == -1 ? "?" : "&");

            int count = ri.params.size();
            for (int i = 0; i < count; i++) {
                Pair<String, String> param = ri.params.get(i);
                url.append(param.first).append("=").append(Uri.encode(param.second)).append("&");
            }

            // Drops the trailing "&". With an empty, non-null list it drops the "?" or "&" just
            // added instead, leaving the URL unchanged.
            int length = url.length();
            url.deleteCharAt(length - 1);
        }

        return buildRequest(ri.method, url.toString(), null);
    }

    private Request buildPostRequest(RequestInfo ri) {
        // A raw string body is sent with no media type. Any other mode, including TYPE_NONE and
        // TYPE_PAIR, becomes a form body from params, which is empty when params is null.
        if (ri.paramMode == RequestInfo.ParamMode.TYPE_STRING) {
            return buildRequest(ri.method, ri.url, RequestBody.create(null, ri.body));
        }
        FormBody.Builder builder = new FormBody.Builder();

        if (ri.params != null) {
            int count = ri.params.size();
            for (int i = 0; i < count; i++) {
                Pair<String, String> param = ri.params.get(i);
                builder.add(param.first, param.second);
            }
        }

        return buildRequest(ri.method, ri.url, builder.build());
    }

    private Request buildRequest(String method, String url, RequestBody body) {
        Request.Builder builder = new Request.Builder();
        builder.header("User-Agent", userAgent)
                .url(url);
        // The Cookie header is added only when CookieManager returns a non-empty value, so after
        // clearCookie requests go out without one.
        String cookie = CookieManager.getCookie();
        if(!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        Request request = builder.method(method, body)
                .build();
        return request;
    }

}
