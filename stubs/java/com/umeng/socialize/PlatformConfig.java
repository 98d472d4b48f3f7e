// Stand-in for Umeng Share's com.umeng.socialize.PlatformConfig (vendor SDK, not served by any
// registry): keeps the app ids and keys given for QQ and WeChat.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    public static class APPIDPlatform {
        public String appId;
        public String appkey;
    }

    private static final Map<SHARE_MEDIA, APPIDPlatform> configs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        put(SHARE_MEDIA.WEIXIN, appId, appSecret);
    }

    public static void setQQZone(String appId, String appKey) {
        put(SHARE_MEDIA.QQ, appId, appKey);
    }

    public static APPIDPlatform getPlatform(SHARE_MEDIA media) {
        return configs.get(media);
    }

    private static void put(SHARE_MEDIA media, String appId, String appKey) {
        APPIDPlatform platform = new APPIDPlatform();
        platform.appId = appId;
        platform.appkey = appKey;
        configs.put(media, platform);
    }
}
