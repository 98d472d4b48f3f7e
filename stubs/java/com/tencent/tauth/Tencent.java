// Stand-in for Tencent QQ Connect's com.tencent.tauth.Tencent (vendor SDK, not served). QQ's sign-in
// service is not rebuilt: where the QQ app is on the phone, login starts its authorisation screen
// for result 11101, and handleLoginData hands its answer (access_token, expires_in, openid extras)
// to onComplete as a JSON object, or onCancel where it gave none. Without QQ, login answers onError
// on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    /** The QQ app's package, whose authorisation screen login starts. */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;

    private static Tencent instance;

    private final String appId;
    private final QQToken qqToken;

    private Tencent(String appId) {
        this.appId = appId;
        qqToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            reportNotInstalled(listener);
            return 0;
        }
        Intent intent = new Intent("com.tencent.tauth.AUTHORIZE").setPackage(QQ_PACKAGE)
                .putExtra("client_id", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void handleLoginData(Intent data, IUiListener listener) {
        if (data == null || data.getStringExtra("access_token") == null) {
            listener.onCancel();
            return;
        }
        Map<String, String> answer = new HashMap<>();
        for (String key : new String[]{"access_token", "expires_in", "openid"}) {
            answer.put(key, data.getStringExtra(key));
        }
        listener.onComplete(new JSONObject(answer));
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
