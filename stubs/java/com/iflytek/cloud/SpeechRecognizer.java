// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechRecognizer (vendor SDK, not served). It hands
// dictation to the platform's android.speech.SpeechRecognizer. The best match comes back as one
// final result in the iFlytek dictation JSON shape, e.g.
// {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"text"}]}]}.
// Parameters are kept; "language" (e.g. zh_cn) picks the recognition language, and
// setParameter("params", null) clears them all. SpeechError codes of a failed recognition are the
// android.speech.SpeechRecognizer ERROR_* codes. The InitListener gets 0 when the platform has a
// recognition service, else 21001 (component not installed).
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeechRecognizer {

    private final android.speech.SpeechRecognizer recognizer;
    private final HashMap<String, String> params = new HashMap<>();

    private SpeechRecognizer(Context context, InitListener listener) {
        recognizer = platformRecognizer(context, listener);
    }

    /** The platform's recognizer; the listener then gets 0, or 21001 with no recognition service. */
    static android.speech.SpeechRecognizer platformRecognizer(Context context, final InitListener listener) {
        android.speech.SpeechRecognizer recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
        final int code = android.speech.SpeechRecognizer.isRecognitionAvailable(context) ? 0 : 21001;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return recognizer;
    }

    /** The volume (0 to 30) that iFlytek's listeners get for the platform's level in dB. */
    static int volume(float rmsdB) {
        return Math.max(0, Math.min(30, (int) (rmsdB * 3)));
    }

    /** The best match of the platform's results, or "" for none. */
    static String bestMatch(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        return matches == null || matches.isEmpty() ? "" : matches.get(0);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Android's free-form recognition in the "language" parameter's language (en_us -> en-us), if set. */
    static Intent recognitionIntent(String language) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (language != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.replace('_', '-'));
        }
        return intent;
    }

    public int startListening(final RecognizerListener listener) {
        Intent intent = recognitionIntent(params.get("language"));
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
            }

            @Override
            public void onBeginningOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // The byte[] argument is always null in this stub, whereas the iFlytek engine
                // hands its listener the recorded audio buffer along with each volume value.
                listener.onVolumeChanged(volume(rmsdB), null);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                listener.onError(new SpeechError(error, "android.speech.SpeechRecognizer error " + error));
            }

            @Override
            public void onResults(Bundle results) {
                listener.onResult(new RecognizerResult(toIatJson(bestMatch(results))), true);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle bundle) {
            }
        });
        recognizer.startListening(intent);
        // Always 0 here, even when the platform recognizer cannot start; that only shows up later
        // through onError. The iFlytek startListening returns a non-zero error code when it fails
        // to start.
        return 0;
    }

    public void stopListening() {
        recognizer.stopListening();
    }

    public void cancel() {
        recognizer.cancel();
    }

    public boolean destroy() {
        recognizer.destroy();
        return true;
    }

    private static String toIatJson(String text) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject segment = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
