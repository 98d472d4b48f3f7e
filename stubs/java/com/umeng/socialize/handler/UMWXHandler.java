// Stand-in for Umeng Share's com.umeng.socialize.handler.UMWXHandler (vendor SDK, not served): its
// IWXAPI is a real one from the served WeChat OpenSDK, made for the WeChat app id of PlatformConfig.
package com.umeng.socialize.handler;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

public class UMWXHandler extends UMSSOHandler {

    private IWXAPI wxApi;

    public void onCreate(Context context, PlatformConfig.APPIDPlatform platform) {
        String appId = platform == null ? null : platform.appId;
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        wxApi.registerApp(appId);
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }
}
