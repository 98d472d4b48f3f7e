/*
 * Uploads video files to Alibaba Cloud OSS using temporary STS credentials. uploadVideo first
 * calls refreshToken. That method reuses a token cached through FileCache while the token is
 * younger than its Duration; otherwise it fetches a new token from STS_URL, creates or updates the
 * shared ossClient, and caches the response with its fetch time added. The static stsToken and
 * ossClient are shared by all callers, so refreshToken must succeed before an upload can start.
 */
package com.syridex.core.oss;

import android.content.Context;
import android.support.v4.util.Pair;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.syridex.core2.BaseApplication;
import com.syridex.storage.FileCache;
import com.syridex.core.http.HttpManager;
import com.syridex.core.http.RequestInfo;

import okhttp3.Response;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OssManager {

    /**
     * Replaced on every refreshToken call, first from the cache and then possibly from the server.
     * The SDK token getter reads it live.
     */
    public static StsToken stsToken;
    /**
     * Created once by initOss on the first refresh that yields a token, and null before that.
     */
    public static OSSService ossClient;

    /** Where refreshToken asks for the STS token; a setting, so a host can point it elsewhere. */
    public static String STS_URL = "https://www.app.example/api/v1.2/sts";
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
     * Returns "" without uploading if no token can be obtained. Otherwise it uploads the file
     * under a new key, returns that key, and lets upload failures surface as OSSException.
     */
    public static String uploadVideo(String file, String ossFolder, String postfix) throws FileNotFoundException, OSSException {
        if (!refreshToken()) return "";

        // The key is the postfix, an underscore, the current time in milliseconds and ".mp4". For
        // example, postfix "u42" at 1700000000123 gives "u42_1700000000123.mp4", so two calls with
        // the same postfix in the same millisecond get the same key.
        String objKey = postfix + "_";
        String suffix = "";
        long now = System.currentTimeMillis();
        suffix = String.valueOf(now);
        String ossVideoName = objKey + suffix + ".mp4";
        OSSBucket bo = ossClient.getOssBucket(ossFolder);
        OSSFile req = ossClient.getOssFile(bo, ossVideoName);
        // Asks the SDK to check the MD5 of the uploaded data; ossFolder above is used as the
        // bucket name.
        req.enableUploadCheckMd5sum();
        req.setUploadFilePath(file, MIME_VIDEO_MP4);
        req.upload();
        return ossVideoName;
    }

    private static void initOss(Context context, long currentTs) {
        OSSLog.enableLog();
        ossClient = OSSServiceProvider.getService();
        ossClient.setApplicationContext(context);
        ossClient.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
        ossClient.setGlobalDefaultACL(AccessControlList.PRIVATE);
        ossClient.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);

        // The getter reads the static stsToken each time the SDK asks, so a later refresh takes
        // effect without rebuilding the client.
        ossClient.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {
            @Override
            public OSSFederationToken getFederationToken() {

                return new OSSFederationToken(stsToken.accessKeyId, stsToken.accessKeySecret, stsToken.securityToken, stsToken.expiration);
            }
        });
        ossClient.setCustomStandardTimeWithEpochSec(currentTs);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectTimeout(5000);
        conf.setSocketTimeout(15000);
        conf.setMaxConcurrentTaskNum(5);
        conf.setIsSecurityTunnelRequired(false);
        ossClient.setClientConfiguration(conf);
    }


    public static boolean refreshToken() {
        stsToken = StsToken.parseToken(FileCache.getInstance().readFileSafe("app_android_aliyun_oss_key"), true);

        long now = System.currentTimeMillis();
        // Fetches a new token when there is no client, no usable cached token, or the token's age
        // in seconds is at least its Duration. For example, with serverTime 1000 and Duration
        // 3600, the cache is reused at 4599 but refetched at 4600. Because ossClient starts null,
        // the first call in each process always fetches.
        if (ossClient == null || stsToken == null || (stsToken.duration <= (now / 1000 - stsToken.serverTime))) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("action", "get_token"));
            params.add(new Pair<>("client_id", "app-android-stu"));
            params.add(new Pair<>("duration", "3600"));
            String json = null;
            Response response = null;
            try {
                response = HttpManager.getInstance().execute(RequestInfo.create("GET", STS_URL).addParams(params));
                // On a failed response or an exception, json stays null and stsToken keeps
                // whatever the cache produced.
                if (response.isSuccessful()) {
                    json = response.body().string();
                    stsToken = StsToken.parseToken(json, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (stsToken != null) {
                if (ossClient == null) {
                    initOss(BaseApplication.instance, stsToken.currentTs);
                } else {
                    ossClient.setCustomStandardTimeWithEpochSec(stsToken.currentTs);
                }

                JSONObject object;
                try {
                    object = new JSONObject(json);
                    // The fetch time is stored as "sT" inside detail so that parseToken with
                    // fromLocal true can read it back. Without it, every cached read would fail
                    // and force a fetch.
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
