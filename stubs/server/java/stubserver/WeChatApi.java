/*
 * Stand-in for WeChat's web API (a sign-in service, not rebuilt), at ApiConfig.WECHAT_API_URL: the two
 * calls the app makes once WeChat hands it an authorisation code. A code is good once and names a WeChat
 * user of its own: it gives an access token and that user's openid, and the token gives the user's
 * nickname and avatar. A code used again, or a token or openid that it did not give, is refused with
 * WeChat's errcode and errmsg.
 */
package stubserver;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.ContentActions.obj;

class WeChatApi {
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    /** access token -> openid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    WeChatApi(StubServer server) {
        server.plain("/sns/oauth2/access_token", params -> {
            String code = params.get("code");
            if (isEmpty(params.get("appid")) || isEmpty(params.get("secret"))) {
                return obj("errcode", 41002, "errmsg", "appid or secret missing");
            }
            if (isEmpty(code) || !usedCodes.add(code)) {
                return obj("errcode", 40029, "errmsg", "invalid code");
            }
            String openid = "o" + UUID.randomUUID().toString().replace("-", "");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, openid);
            return obj("access_token", token, "expires_in", 7200, "refresh_token", token + "r", "openid", openid,
                    "scope", "snsapi_userinfo", "unionid", "u" + openid);
        });
        server.plain("/sns/userinfo", params -> {
            String openid = tokens.get(String.valueOf(params.get("access_token")));
            if (openid == null) {
                return obj("errcode", 40001, "errmsg", "invalid access_token");
            }
            if (!openid.equals(params.get("openid"))) {
                return obj("errcode", 40003, "errmsg", "invalid openid");
            }
            return obj("openid", openid, "nickname", "微信" + openid.substring(openid.length() - 4), "sex", 1,
                    "headimgurl", server.fileUrl("avatar2.png"), "unionid", "u" + openid);
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
