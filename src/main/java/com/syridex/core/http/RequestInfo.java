/*
 * Mutable description of one HTTP request, built through the static create factory and chained
 * setters, then converted to an OkHttp request by HttpManager. Parameters accumulate in a lazily
 * created list of key/value pairs. paramMode decides whether a POST sends the raw body string or
 * those pairs as a form.
 */
package com.syridex.core.http;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestInfo {

    public String method;
    public String url;
    public String body;
    public boolean cacheEnabled;
    /**
     * Whichever of setBody or setPage was called last sets the mode; only TYPE_STRING changes how
     * HttpManager builds a POST.
     */
    public int paramMode = ParamMode.TYPE_NONE;

    public static final class ParamMode {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_STRING = 10;
        public static final int TYPE_PAIR = 20;
    }

    public List<Pair<String, String>> params;

    public int pageNum;
    public int pageSize;

    public static RequestInfo create(String method, String url) {
        return new RequestInfo(method, url);
    }

    private RequestInfo(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public RequestInfo setCacheEnabled(boolean isEnabled) {
        cacheEnabled = isEnabled;
        return this;
    }

    public RequestInfo setBody(String body) {
        this.paramMode = ParamMode.TYPE_STRING;
        this.body = body;
        return this;
    }

    public RequestInfo setPage(int pageNum, int pageSize) {
        paramMode = ParamMode.TYPE_PAIR;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Silently skips a pair whose key or value is null or empty, and creates the list only when
     * something is actually added.
     */
    public RequestInfo addParam(String key, String param) {

        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(param)) {
            if (params == null) {
                params = new ArrayList<>();
            }
            params.add(new Pair<>(key, param));
        }
        return this;
    }

    public RequestInfo addParams(List<Pair<String, String>> params) {

        if (params != null) {
            if (this.params == null) {
                this.params = new ArrayList<>();
            }
            this.params.addAll(params);
        }
        return this;
    }

    /**
     * Reads the arguments as alternating key and value, so it expects an even count: ("a", "1",
     * "b", "2") adds (a, 1) and (b, 2). Unlike addParam, it keeps empty values.
     */
    public RequestInfo addParams(String... params) {
        if (params != null) {
            if (this.params == null) {
                this.params = new ArrayList<>();
            }

            for (int i = 0; i < params.length; i += 2) {
                this.params.add(new Pair<>(params[i], params[i + 1]));
            }
        }
        return this;
    }

    @Override
    public String toString() {
        String info = "";
        StringBuilder sb = new StringBuilder();
        sb.append("RequestInfo ").append(method).append(" url=").append(url);
        sb.append(" stringParams={");
        if (params == null) {
            sb.append("null");
        } else {
            int size = params.size();
            for (int i = 0; i < size; i++) {
                sb.append("{key=").append(params.get(i).first).append(",value=").append(params.get(i).second);
                sb.append("}");
            }
        }
        sb.append("}");
        sb.append(" bodyParams={");
        sb.append("}");

        info = sb.toString();
        return info;
    }

    /**
     * Appends each key and value directly with no separators, e.g. url "u" with (a, 1) yields
     * "ua1"; this differs from the query string HttpManager builds.
     */
    public String buildUrl() {
        final StringBuilder url = new StringBuilder(this.url);

        if (params == null) {
            return url.toString();
        }

        for (Pair<String, String> param : params) {
            url.append(param.first).append(param.second);
        }

        return url.toString();
    }
}
