/*
 * Extracts the recognised text from one JSON dictation result with org.json, keeping only the top
 * candidate per word.
 */
package com.syridex.core.data.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text of one dictation (IAT) result: {"sn":1,"ls":true,"ws":[{"cw":[{"w":"你好"}]}]}.
 */
public class ResultParser {

    /**
     * Joins the first candidate of every word, so the example gives "你好". Unparseable input gives
     * the text read so far.
     */
    public static String parseText(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only index 0 is read, and other candidates are ignored. An empty cw array throws
                // JSONException, which ends the loop and keeps the text gathered so far.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
