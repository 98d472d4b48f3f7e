// Stand-in for Tencent QQ Connect's com.tencent.connect.UserInfo (vendor SDK, not served). QQ's
// profile service is not rebuilt: getUserInfo answers on the main thread, for the openid its token
// holds, a profile with a nickname made from that openid, or onError when the token holds none.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = token.getOpenId();
                if (token.getAccessToken() == null || openId == null) {
                    listener.onError(new UiError(100030, "no access token or openid", null));
                    return;
                }
                Map<String, String> profile = new HashMap<>();
                profile.put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 4)));
                // Avatar URL is empty and gender is the same for every user, where QQ's
                // get_user_info answers with the user's own avatar URL and gender.
                profile.put("figureurl_qq_2", "");
                profile.put("gender", "男");
                listener.onComplete(new JSONObject(profile));
            }
        });
    }
}
