/*
 * Holds the fields of an OAuth token reply, filled from a JSON string by parse: access and refresh
 * tokens, expiry, openid, scope, unionid, and an error code and message. A failed parse surfaces
 * only through these field values, never as an exception.
 */
package com.syridex.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WxOAuthResult {
    public String accessToken;
    public int expiresIn;
    public String refreshToken;
    public String openId;
    public String scope;
    public String unionId;
    public int errCode;
    public String errMsg;

    /**
     * Absent keys become empty strings or 0 through the opt getters. Malformed JSON is only
     * printed in the catch, so the object comes back with null strings and zero ints.
     */
    public static WxOAuthResult parse(String json) {
        WxOAuthResult response = new WxOAuthResult();
        try {
            JSONObject obj = new JSONObject(json);
            response.accessToken = obj.optString("access_token");
            response.expiresIn = obj.optInt("expires_in");
            response.refreshToken = obj.optString("refresh_token");
            response.openId = obj.optString("openid");
            response.scope = obj.optString("scope");
            response.unionId = obj.optString("unionid");
            response.errCode = obj.optInt("errcode");
            response.errMsg = obj.optString("errmsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Labels each value with its JSON key name, leaves out errCode and errMsg, and quotes
     * expires_in even though it is an int.
     */
    @Override
    public String toString() {
        return "WxOAuthResult{" +
                "access_token='" + accessToken + '\'' +
                ", expires_in='" + expiresIn + '\'' +
                ", refresh_token='" + refreshToken + '\'' +
                ", openid='" + openId + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionId + '\'' +
                '}';
    }
}
