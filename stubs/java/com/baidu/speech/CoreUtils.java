// Stand-in for the Baidu speech SDK's com.baidu.speech.CoreUtils (vendor SDK, not served): the
// context the SDK's event managers carry, with its small helpers (loading files and grammars,
// HTTP POST, volume of PCM audio). Plain Java/Android code; no native library.
package com.baidu.speech;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CoreUtils extends ContextWrapper {

    public CoreUtils(Context base) {
        super(base);
    }

    /**
     * The SDK wraps managers and listeners here for its call log; the stand-in hands back the
     * object itself.
     */
    public Object wrap(Object target, String logTag) {
        return target;
    }

    public Object createProxy(Object target, String logTag) {
        return wrap(target, logTag);
    }

    public String join(List<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    /**
     * Sends body with the given headers and returns the response text (UTF-8).
     */
    public String httpPost(String url, Map<String, String> headers, byte[] body, boolean keepAlive) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        try {
            return new String(readAll(connection.getInputStream()), "utf-8");
        } finally {
            connection.disconnect();
        }
    }

    public String post(String url, Map<String, String> headers, byte[] body, boolean keepAlive) throws IOException {
        return httpPost(url, headers, body, keepAlive);
    }

    /**
     * Reads a grammar as JSON from a path or URI; with base64 set the text is Base64 of the JSON.
     * The callers always pass false for the second flag, and the stand-in reads the data as it is.
     */
    public JSONObject decodeGrammar(String uri, boolean inverted, boolean base64) throws Exception {
        String text = new String(loadBytes(uri), "utf-8");
        if (base64) {
            text = new String(Base64.decode(text, Base64.DEFAULT), "utf-8");
        }
        return new JSONObject(text);
    }

    public JSONObject loadGrammarJson(String uri, boolean inverted, boolean base64) throws Exception {
        return decodeGrammar(uri, inverted, base64);
    }

    public byte[] loadGrammarBytes(String uri) throws IOException {
        return loadBytes(uri);
    }

    public byte[] loadBytes(String uri) throws IOException {
        return readAll(openFile(uri));
    }

    /**
     * Opens "asset:///name", "file:///path", a plain path or any URL Java can open.
     */
    public InputStream openFile(String uri) throws IOException {
        if (uri.startsWith("asset://")) {
            return getAssets().open(uri.replaceFirst("asset:///?", ""));
        }
        if (uri.startsWith("file://")) {
            return new FileInputStream(uri.substring("file://".length()));
        }
        if (uri.contains("://")) {
            return new URL(uri).openStream();
        }
        return new FileInputStream(uri);
    }

    /**
     * Root mean square of the 16-bit little-endian samples in the first length bytes.
     */
    public float computeVolume(byte[] data, int length) {
        short[] samples = bytesToShorts(data, 0, length);
        if (samples.length == 0) {
            return 0;
        }
        double sum = 0;
        for (short sample : samples) {
            sum += sample * sample;
        }
        return (float) Math.sqrt(sum / samples.length);
    }

    public Object getJsonField(JSONObject json, String name) {
        return json.opt(name);
    }

    /**
     * 16-bit little-endian PCM bytes to samples; an odd last byte is dropped.
     */
    public static short[] bytesToShorts(byte[] data, int offset, int length) {
        short[] samples = new short[length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((data[offset + 2 * i] & 0xff) | (data[offset + 2 * i + 1] << 8));
        }
        return samples;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
