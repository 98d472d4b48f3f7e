/*
 * Holds a user profile reply (openid, unionid, nickname, avatar URL and sex) plus an error code
 * and message, parsed from JSON by parse. toString prints only the profile fields.
 */
package com.syridex.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WxUserInfo {
    public String openId;
    public String nickname;
    public int sex;
    public String unionId;
    public String headImgUrl;
    public int errCode;
    public String errMsg;

    /**
     * Absent keys give empty strings or 0. A JSONException is printed and swallowed, leaving null
     * strings and zero ints, so the caller always gets an object back.
     */
    public static WxUserInfo parse(String json) {
        WxUserInfo result = new WxUserInfo();
        try {
            JSONObject obj = new JSONObject(json);
            result.openId = obj.optString("openid");
            result.unionId = obj.optString("unionid");
            result.nickname = obj.optString("nickname");
            result.headImgUrl = obj.optString("headimgurl");
            result.sex = obj.optInt("sex");
            result.errCode = obj.optInt("errcode");
            result.errMsg = obj.optString("errmsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return "WxUserInfo{" +
                "openid='" + openId + '\'' +
                ", unionid='" + unionId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headimgurl='" + headImgUrl + '\'' +
                ", sex=" + sex +
                '}';
    }
}
