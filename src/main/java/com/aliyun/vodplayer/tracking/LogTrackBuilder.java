/*
 * Builds the GET URL for one tracking event: a fixed endpoint, then common parameters, the event
 * code and its args, then device and video details. Per-event values such as the creation time and
 * device model live in instance fields that the constructor fills. Session values such as the
 * business id, request id, video URL, the "dn" value and the cached host name and title are
 * static, so every builder shares them until they change. setVideoUrl starts a new request id and
 * PlayStopReporter clears it, so the events between those calls share one id. Each reporter
 * creates a new builder per event, so each URL gets its own timestamp.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class LogTrackBuilder {

    //公参
    private static String TRACK_URL = "https://videocloud.cn-hangzhou.log.aliyuncs.com/logstores/newplayer/track?APIVersion=0.6.0&";

    private String time = "";
    private String logLevel = "";
    private String logVersion = "";
    private String product = "";

    private static String mode = "saas_player";
    private static String hostName = "";
    private static String bizId = "";
    private static String requestId = "";

    //具体信息
    private String category = "";
    private String subCategory = "";
    private static String vodType = "vod";
    private static String title = "";
    private String deviceModel = "";
    private String appVersion = "";
    private String deviceUuid = "";
    private static String videoUrl = "";
    private static String userAgent = "0";
    private static String deviceName = "hd";
    private String cdnIp = "0.0.0.0";
    private String region = "";

    public LogTrackBuilder(Context context) {
        // Captured once per builder, so a builder reused for several URLs would stamp them all
        // with its creation time.
        time = "" + System.currentTimeMillis();
        logLevel = "info";
        logVersion = "1";    //版本
        product = "player";

        // hostName and title are looked up once and cached statically; later builders reuse the
        // first non-empty value even when given a different context.
        if (TextUtils.isEmpty(hostName)) {
            hostName = TrackUtils.getHostName(context);
        }

        if (TextUtils.isEmpty(title)) {
            title = getDeviceType(context);
        }

        deviceModel = Build.MODEL;
        appVersion = "1.0";
        // Fetched again for every builder, unlike hostName and title.
        deviceUuid = TrackUtils.getDeviceUuid(context);

        cdnIp = "0.0.0.0";
        region = "aliyun";
    }

    /**
     * Replaces the value sent as "dn" for every later event; it starts as "hd".
     */
    public static void setDefinition(String definition) {
        deviceName = definition;
    }

    private String getDeviceType(Context context) {
        return TrackUtils.isPad(context) ? "pad" : "android";
    }

    public static void generateRequestId() {
        requestId = UUID.randomUUID().toString();
    }

    /**
     * Leaves requestId null until generateRequestId or setVideoUrl runs again; meanwhile
     * buildParams passes that null to TrackUtils.encode for "ri".
     */
    public static void clearRequestId() {
        requestId = null;
    }

    public static void setBizId(String bizId) {
        LogTrackBuilder.bizId = bizId;
    }

    /**
     * Each new video URL also gets a new request id, so later events are grouped under this video.
     */
    public static void setVideoUrl(String videoUrl) {
        LogTrackBuilder.videoUrl = videoUrl;
        generateRequestId();
    }

    private String buildParams(String eventName, String args) {
        StringBuilder builder = new StringBuilder();

        builder.append("t=").append(TrackUtils.encode(time)).append("&");
        builder.append("ll=").append(TrackUtils.encode(logLevel)).append("&");
        builder.append("lv=").append(TrackUtils.encode(logVersion)).append("&");
        builder.append("pd=").append(TrackUtils.encode(product)).append("&");
        builder.append("md=").append(TrackUtils.encode(mode)).append("&");
        builder.append("hn=").append(TrackUtils.encode(hostName)).append("&");
        builder.append("bi=").append(TrackUtils.encode(bizId)).append("&");
        builder.append("ri=").append(TrackUtils.encode(requestId)).append("&");

        // eventName and args are appended without encoding here: the reporters pass args they have
        // already encoded, and the event codes are plain digits.
        builder.append("e=").append(eventName).append("&");
        builder.append("args=").append(args).append("&");

        builder.append("vt=").append(TrackUtils.encode(vodType)).append("&");
        builder.append("tt=").append(TrackUtils.encode(title)).append("&");
        builder.append("dm=").append(TrackUtils.encode(deviceModel)).append("&");
        builder.append("av=").append(TrackUtils.encode(appVersion)).append("&");
        builder.append("uuid=").append(TrackUtils.encode(deviceUuid)).append("&");
        builder.append("vu=").append(TrackUtils.encode(videoUrl)).append("&");
        builder.append("ua=").append(TrackUtils.encode(userAgent)).append("&");
        builder.append("dn=").append(TrackUtils.encode(deviceName)).append("&");
        builder.append("cdn_ip=").append(TrackUtils.encode(cdnIp)).append("&");
        // The final pair has no trailing "&".
        builder.append("r=").append(TrackUtils.encode(region));

        return builder.toString();
    }

    public String buildUrl(String eventName, String args) {
        return TRACK_URL + buildParams(eventName, args);
    }

}
