// Stand-in for Umeng Share's com.umeng.socialize.UMShareAPI (vendor SDK, not served): one instance
// per process; only the WeChat handler exists, which hands out a real IWXAPI.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;
import com.umeng.socialize.handler.UMWXHandler;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Context context;
    private UMWXHandler wxHandler;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /** The WeChat handler for WEIXIN and WEIXIN_CIRCLE; null for the other platforms. */
    public UMSSOHandler getHandler(SHARE_MEDIA platform) {
        if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
            return null;
        }
        if (wxHandler == null) {
            wxHandler = new UMWXHandler();
            wxHandler.onCreate(context, PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));
        }
        return wxHandler;
    }

    /** No QQ or WeChat screen is ever opened for a result, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
