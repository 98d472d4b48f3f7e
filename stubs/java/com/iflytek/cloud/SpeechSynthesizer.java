// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechSynthesizer (vendor SDK, not served). It hands
// speaking to the platform's android.speech.tts.TextToSpeech; "speed" and "pitch" (0-100, 50 =
// normal) are handed on, the other parameters are only kept. Listener calls come on the main
// thread: onSpeakBegin when speaking starts, onCompleted(null) when it ends, onCompleted(error) when
// the engine fails. The InitListener gets 0 when the engine is ready, else 21001.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

public class SpeechSynthesizer {

    private final TextToSpeech tts;
    private final HashMap<String, String> params = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer(Context context, final InitListener listener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (listener != null) {
                    listener.onInit(status == TextToSpeech.SUCCESS ? 0 : 21001);
                }
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        tts.setSpeechRate(scale("speed"));
        tts.setPitch(scale("pitch"));
        // This stub only ever calls onSpeakBegin and onCompleted. The iFlytek synthesizer also
        // reports synthesis and playback progress through onBufferProgress and onSpeakProgress
        // while it speaks.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSpeakBegin();
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                complete(listener, null);
            }

            @Override
            public void onError(String utteranceId) {
                complete(listener, new SpeechError(20999, "TextToSpeech error"));
            }
        });
        HashMap<String, String> speakParams = new HashMap<>();
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "iflytek");
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakParams) == TextToSpeech.SUCCESS ? 0 : 20999;
    }

    public void stopSpeaking() {
        tts.stop();
    }

    public boolean destroy() {
        tts.shutdown();
        return true;
    }

    private float scale(String key) {
        String value = params.get(key);
        return value == null ? 1f : Float.parseFloat(value) / 50f;
    }

    private void complete(final SynthesizerListener listener, final SpeechError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(error);
            }
        });
    }
}
