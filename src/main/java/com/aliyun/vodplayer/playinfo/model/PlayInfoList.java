/*
 * Holds the stream list found under the "PlayInfo" array of a play-info list object, which
 * PlayInfo.parseList turns into entries.
 */
package com.aliyun.vodplayer.playinfo.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoList {
    private List<PlayInfo> playInfos;

    private PlayInfoList() {
    }

    public static PlayInfoList parse(JSONObject jsonObject) {
        PlayInfoList playInfoList = null;
        // A null input returns null without logging.
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("PlayInfo");
                // The holder is created only after getJSONArray succeeds, so a missing or
                // non-array "PlayInfo" yields null rather than an empty holder.
                playInfoList = new PlayInfoList();
                playInfoList.playInfos = PlayInfo.parseList(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return playInfoList;
    }

    public List<PlayInfo> getPlayInfos() {
        return playInfos;
    }
}
