// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.player.flow.BaseFlow (vendor SDK,
// not served): turns a video id and its play auth into the video's play URLs before playback.
// The real SDK asks Aliyun's VOD service, which no run here may contact; the stand-in asks the
// play-info service at playInfoUrl, which the host sets (as it sets the app's API root):
//   GET <playInfoUrl>?Action=GetPlayInfo&VideoId=<vid>&PlayAuth=<play auth>&Definition=<quality>
// and reads the reply with the SDK's own playinfo.model parsers:
//   {"RequestId":"…","VideoBase":{"Title":"…","Duration":"12.5"},
//    "PlayInfoList":{"PlayInfo":[{"Url":"http://…/a.mp4","definition":"OD","format":"mp4","duration":12}]}}
// Duration is in seconds. With no playInfoUrl set, or a failed request, the flow fails (4001).
package com.aliyun.vodplayer.player.flow;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.player.QualityResolver;
import com.aliyun.vodplayer.playinfo.model.PlayInfo;
import com.aliyun.vodplayer.playinfo.model.PlayInfoList;
import com.aliyun.vodplayer.playinfo.model.PlayInfoResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BaseFlow {

    /** The play-info service; null until the host sets it. */
    public static String playInfoUrl;

    public interface FlowCallback {
        void onSuccess();

        void onFailure(int errorNo, String message);
    }

    private final String vid;
    private final String playAuth;
    private final String quality;
    private FlowCallback callback;
    private AliyunMediaInfo mediaInfo;
    private QualityResolver qualityResolver;

    private BaseFlow(String vid, String playAuth, String quality) {
        this.vid = vid;
        this.playAuth = playAuth;
        this.quality = quality;
    }

    public static BaseFlow fromPlayAuth(AliyunPlayAuth playAuth) {
        return new BaseFlow(playAuth.getVid(), playAuth.getPlayAuth(), playAuth.getQuality());
    }

    public static BaseFlow fromDataSource(AliyunDataSource source) {
        return new BaseFlow(null, null, null);
    }

    public static boolean hasSetSource(BaseFlow flow) {
        return flow != null && !TextUtils.isEmpty(flow.vid) && !TextUtils.isEmpty(flow.playAuth);
    }

    public void setCallback(FlowCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks on a worker thread; the callback runs on the main thread.
     */
    public void requestPlayInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    if (playInfoUrl == null) {
                        throw new IllegalStateException("no play info service");
                    }
                    String url = Uri.parse(playInfoUrl).buildUpon()
                            .appendQueryParameter("Action", "GetPlayInfo")
                            .appendQueryParameter("VideoId", vid)
                            .appendQueryParameter("PlayAuth", playAuth)
                            .appendQueryParameter("Definition", quality == null ? "" : quality)
                            .build().toString();
                    readPlayInfo(new JSONObject(get(url)));
                } catch (Exception e) {
                    error = "play info request failed: " + e;
                }
                final String failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (failure == null) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(4001, failure);
                        }
                    }
                });
            }
        }).start();
    }

    private void readPlayInfo(JSONObject json) {
        PlayInfoResponse response = PlayInfoResponse.parse(json);
        PlayInfoList playInfoList = response.getPlayInfoList();
        if (playInfoList == null || playInfoList.getPlayInfos() == null || playInfoList.getPlayInfos().isEmpty()) {
            throw new IllegalStateException("no PlayInfo");
        }
        List<String> qualities = new ArrayList<>();
        for (PlayInfo playInfo : playInfoList.getPlayInfos()) {
            if (!qualities.contains(playInfo.getDefinition())) {
                qualities.add(playInfo.getDefinition());
            }
        }
        JSONObject base = json.optJSONObject("VideoBase");
        double seconds = base != null ? base.optDouble("Duration", 0) : playInfoList.getPlayInfos().get(0).getDuration();
        mediaInfo = new AliyunMediaInfo(base == null ? "" : base.optString("Title"), (int) (seconds * 1000), qualities);
        qualityResolver = new QualityResolver(playInfoList);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("utf-8");
        } finally {
            connection.disconnect();
        }
    }

    public AliyunMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public QualityResolver getQualityResolver() {
        return qualityResolver;
    }

    public String getQuality() {
        return quality;
    }
}
