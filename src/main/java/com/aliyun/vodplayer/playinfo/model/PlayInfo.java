/*
 * Turns each entry of a play-info JSON array into a read-only PlayInfo holding one stream's
 * duration, size, URL, format, definition and related numbers. parseList walks the array and hands
 * each element to the private parse, which copies every field through JsonUtil. The private
 * constructor means instances come only from that path. An element that cannot be read as an
 * object is logged to stderr and skipped, so the returned list can be shorter than the array. Only
 * four of the parsed fields have getters.
 */
package com.aliyun.vodplayer.playinfo.model;

import com.aliyun.vodplayer.utils.JsonUtil;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfo {
    private static final String TAG = PlayInfo.class.getSimpleName();
    private int duration;
    private int height;
    private String url;
    private int fps;
    private int width;
    private int bitrate;
    private int size;
    private String format;
    private String definition;
    private int encryption;

    private PlayInfo() {
    }

    /**
     * Returns null for a null array, otherwise a possibly empty list of the entries that parsed;
     * e.g. a three-element array whose element 1 is not an object yields two entries.
     */
    public static List<PlayInfo> parseList(JSONArray jsonArray) {
        if (jsonArray == null) {
            VcPlayerLog.w(TAG, "jsonArray == null ");
            return null;
        }
        List<PlayInfo> playInfoList = new ArrayList<PlayInfo>();
        int length = jsonArray.length();
        VcPlayerLog.w(TAG, "getInfoArrayFromJson() length = " + length);
        for (int i = 0; i < length; i++) {
            try {
                PlayInfo playInfo = PlayInfo.parse(jsonArray.getJSONObject(i));
                if (playInfo != null) {
                    VcPlayerLog.w(TAG, "getInfoArrayFromJson() add = " + playInfo.getUrl());
                    playInfoList.add(playInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        VcPlayerLog.w(TAG, "getInfoArrayFromJson() retunr length = " + playInfoList.size());
        return playInfoList;
    }

    private static PlayInfo parse(JSONObject jsonObject) {

        PlayInfo playInfo = null;
        if (jsonObject == null) {
            return null;
        } else {
            playInfo = new PlayInfo();
            playInfo.duration = JsonUtil.getInt(jsonObject, "duration");
            playInfo.height = JsonUtil.getInt(jsonObject, "height");
            // "Url" is the only capitalised key here; JSONObject keys are case-sensitive, so an
            // entry spelled "url" would not be matched.
            playInfo.url = JsonUtil.getString(jsonObject, "Url");
            playInfo.fps = JsonUtil.getInt(jsonObject, "fps");
            playInfo.width = JsonUtil.getInt(jsonObject, "width");
            playInfo.bitrate = JsonUtil.getInt(jsonObject, "bitrate");
            playInfo.size = JsonUtil.getInt(jsonObject, "size");
            playInfo.format = JsonUtil.getString(jsonObject, "format");
            playInfo.definition = JsonUtil.getString(jsonObject, "definition");
            playInfo.encryption = JsonUtil.getInt(jsonObject, "encryption");
        }
        return playInfo;
    }

    public String getDefinition() {
        return definition;
    }

    public int getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

}
