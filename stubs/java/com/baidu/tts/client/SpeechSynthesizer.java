// Stand-in for Baidu TTS's com.baidu.tts.client.SpeechSynthesizer (vendor SDK + native engine, not
// served). Speaking is handed to the platform's android.speech.tts.TextToSpeech, which needs no
// Baidu models or keys: model files, app id and keys are only kept, and auth() answers "not
// authorised" (see AuthInfo). PARAM_SPEED and PARAM_PITCH (0-9, 5 = normal) are handed on. Utterance
// ids are "0", "1", ...; the listener gets onSpeechStart, onSpeechFinish or onError on the main
// thread.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.baidu.tts.auth.AuthInfo;

import java.util.HashMap;

public class SpeechSynthesizer {

    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static SpeechSynthesizer instance;

    private final HashMap<String, String> params = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private TextToSpeech tts;
    private SpeechSynthesizerListener listener;
    private int nextUtteranceId;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Every key is kept, but only spd and pit change the speech: the value divided by 5 becomes
     * the platform rate or pitch, so "5" gives 1.0 and "9" gives 1.8. vol, per, mix_mode and the
     * model files have no effect here, unlike in Baidu's synthesizer, which applies them.
     */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public AuthInfo auth(TtsMode ttsMode) {
        return new AuthInfo();
    }

    /**
     * The listener gets only start, finish and error here. Baidu's synthesizer also reports
     * onSynthesizeStart, onSynthesizeDataArrived, onSynthesizeFinish and onSpeechProgressChanged.
     */
    public synchronized int initTts(TtsMode ttsMode) {
        tts = new TextToSpeech(context, null);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSpeechStart(utteranceId);
                        }
                    }
                });
            }

            @Override
            public void onDone(final String utteranceId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSpeechFinish(utteranceId);
                        }
                    }
                });
            }

            @Override
            public void onError(final String utteranceId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(utteranceId, new SpeechError(-1, "TextToSpeech error"));
                        }
                    }
                });
            }
        });
        return 0;
    }

    public int speak(String text) {
        tts.setSpeechRate(scale(PARAM_SPEED));
        tts.setPitch(scale(PARAM_PITCH));
        HashMap<String, String> speakParams = new HashMap<>();
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(nextUtteranceId++));
        return tts.speak(text, TextToSpeech.QUEUE_ADD, speakParams) == TextToSpeech.SUCCESS ? 0 : -1;
    }

    public synchronized int stop() {
        tts.stop();
        return 0;
    }

    public synchronized int release() {
        tts.shutdown();
        instance = null;
        return 0;
    }

    private float scale(String key) {
        String value = params.get(key);
        return value == null ? 1f : Float.parseFloat(value) / 5f;
    }
}
