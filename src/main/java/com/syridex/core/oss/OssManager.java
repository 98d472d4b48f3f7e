package com.syridex.core.oss;

import android.content.Context;
import android.support.v4.util.Pair;

import com.a.a.a.b.c.h;
import com.a.a.a.b.c.i;
import com.a.a.a.b.c.q;
import com.a.a.a.b.d.d_2;
import com.a.a.a.b.d.f;
import com.syridex.core2.BaseApplication;
import com.syridex.storage.FileCache;
import com.syridex.core.http.HttpManager;
import com.syridex.core.http.RequestInfo;

import d.ad;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps one shared OSS client and the current STS token in static fields. refreshToken has to
 * succeed before any upload can run.
 */
public class OssManager {

    public static StsToken stsToken;
    public static com.a.a.a.b.b_2 ossClient;

    private static final String STS_URL = "https://www.app.example/api/v1.2/sts";
    private static final String EXT_MP3 = "mp3";
    private static final String EXT_PNG = "png";
    private static final String EXT_JPG = "jpg";
    private static final String EXT_JPEG = "jpeg";
    private static final String EXT_WEBP = "webp";
    private static final String EXT_MP4 = "mp4";
    private static final String MIME_AUDIO_MPEG = "audio/mpeg";
    private static final String MIME_IMAGE_PNG = "image/png";
    private static final String MIME_IMAGE_JPG = "image/jpg";
    private static final String MIME_IMAGE_JPEG = "image/jpeg";
    private static final String MIME_IMAGE_WEBP = "image/webp";
    private static final String MIME_VIDEO_MP4 = "video/mp4";

    /**
     * Uploads file as "<postfix>_<millis>.mp4" under ossFolder and returns that object name, or ""
     * when no token can be had. For example, postfix "abc" at 1500000000000 ms gives
     * "abc_1500000000000.mp4". Two names collide only when they share a postfix and a millisecond.
     */
    public static String uploadVideo(String file, String ossFolder, String postfix) throws FileNotFoundException, h {
        if (!refreshToken()) return "";

        String objKey = postfix + "_";
        String suffix = "";
        long now = System.currentTimeMillis();
        suffix = String.valueOf(now);
        String ossVideoName = objKey + suffix + ".mp4";
        d_2 bo = ossClient.a(ossFolder);
        f req = ossClient.a(bo, ossVideoName);
        req.k();
        req.c(file, MIME_VIDEO_MP4);
        req.q();
        return ossVideoName;
    }

    private static void initOss(Context context, long currentTs) {
        com.a.a.a.b.e.a_2.a();
        ossClient = com.a.a.a.b.c_2.a();
        ossClient.a(context);
        ossClient.b("oss-cn-beijing.aliyuncs.com");
        ossClient.a(com.a.a.a.b.c.a_2.PRIVATE);
        ossClient.a(com.a.a.a.b.c.b_2.FEDERATION_TOKEN);

        // The provider reads the static stsToken each time it is asked, so a token replaced by
        // refreshToken is used without rebuilding the client.
        ossClient.a(new q() {
            @Override
            public i a() {

                return new i(stsToken.accessKeyId, stsToken.accessKeySecret, stsToken.securityToken, stsToken.expiration);
            }
        });
        ossClient.a(currentTs);

        com.a.a.a.b.c.c_2 conf = new com.a.a.a.b.c.c_2();
        conf.a(5000);
        conf.b(15000);
        conf.d(5);
        conf.a(false);
        ossClient.a(conf);
    }


    /**
     * Returns true when the cached token is still fresh, or when a new one was fetched and written
     * back to the cache file.
     */
    public static boolean refreshToken() {
        // The cached copy must carry "sT". Without it parseToken returns null and a fetch follows.
        stsToken = StsToken.parseToken(FileCache.getInstance().readFileSafe("app_android_aliyun_oss_key"), true);

        long now = System.currentTimeMillis();
        // The token is reused while fewer than duration seconds have passed since serverTime. With
        // serverTime 1000 and duration 3600, it is reused at 4599 s and fetched again at 4600 s. A
        // null client always forces a fetch.
        if (ossClient == null || stsToken == null || (stsToken.duration <= (now / 1000 - stsToken.serverTime))) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("action", "get_token"));
            params.add(new Pair<>("client_id", "app-android-stu"));
            params.add(new Pair<>("duration", "3600"));
            String json = null;
            ad response = null;
            try {
                response = HttpManager.getInstance().execute(RequestInfo.create("GET", STS_URL).addParams(params));
                if (response.d()) {
                    json = response.h().g();
                    stsToken = StsToken.parseToken(json, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The client is created only once. Later tokens just hand their currentTs to the
            // existing client.
            if (stsToken != null) {
                if (ossClient == null) {
                    initOss(BaseApplication.instance, stsToken.currentTs);
                } else {
                    ossClient.a(stsToken.currentTs);
                }

                JSONObject object;
                try {
                    object = new JSONObject(json);
                    // Stores the parse time as "sT" so the next local parse can measure the
                    // token's age. json is set only by a successful fetch. If none succeeded, this
                    // parse throws and the method returns false.
                    object.getJSONObject("detail").put("sT", stsToken.serverTime);
                    FileCache.getInstance().writeAltFile("app_android_aliyun_oss_key", object.toString());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            return true;
        }
        return false;
    }
}
