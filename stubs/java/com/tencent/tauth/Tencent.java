// Stand-in for Tencent QQ Connect's com.tencent.tauth.Tencent (vendor SDK, not served). No QQ
// sign-in service is rebuilt: login and handleLoginData answer, on the main thread, as on a phone
// without QQ, through IUiListener.onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private static Tencent instance;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        reportNotInstalled(listener);
        return 0;
    }

    public void handleLoginData(Intent data, IUiListener listener) {
        reportNotInstalled(listener);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    private static void reportNotInstalled(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "QQ is not installed", null));
            }
        });
    }
}
