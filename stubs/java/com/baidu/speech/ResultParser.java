// Stand-in for the Baidu speech SDK's com.baidu.speech.ResultParser (vendor SDK, not served). It
// reads a recognition server reply such as {"err_no":0,"idx":-2,"result":{"word":["今天天气"]}}:
// a negative idx (the last packet) gives a FinalResult, words before that a PartialResult.
package com.baidu.speech;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

class ResultParser {

    ResultTypes.ParseResult parse(String reply) throws Exception {
        JSONObject json = new JSONObject(reply);
        int error = json.optInt("err_no", 0);
        if (error != 0) {
            throw new Exception("#7, No recognition result matched. err_no=" + error);
        }
        ResultTypes.ParseResult result;
        JSONObject content = json.optJSONObject("result");
        JSONArray words = content == null ? null : content.optJSONArray("word");
        if (json.optInt("idx", 0) < 0) {
            result = new ResultTypes.FinalResult();
        } else if (words != null && words.length() > 0) {
            result = new ResultTypes.PartialResult();
        } else {
            result = new ResultTypes.ParseResult();
        }
        for (int i = 0; words != null && i < words.length(); i++) {
            result.words.add(words.getString(i));
        }
        return result;
    }

    static Bundle toBundle(ResultTypes.ParseResult result) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("results_recognition", result.words);
        return bundle;
    }
}
