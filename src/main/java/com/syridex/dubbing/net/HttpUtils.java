/*
 * Downloads a URL to a local file with a blocking OkHttp call, so download has to run off the main
 * thread.
 */
package com.syridex.dubbing.net;

import com.syridex.core.http.HttpManager;
import com.syridex.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    /**
     * Saves the body of a GET of url at dest. A null client means the app's shared one. Returns
     * null when the request or the write fails.
     */
    public static File download(String url, OkHttpClient client, String dest) {
        if (client == null) {
            client = HttpManager.getInstance().getClient();
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx response is closed and gives null without creating dest.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            in = response.body().byteStream();
            // Opening dest truncates any existing file. The body is then copied in 8 KB pieces,
            // writing only count bytes each pass.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new File(dest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on every path, including failures.
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }
}
