// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechEvaluator (vendor SDK, not served).
// Pronunciation scoring is a cloud service that no served package offers: this stand-in records
// nothing, never calls its InitListener, and answers each startEvaluating with
// EvaluatorListener.onError (code 10103, not supported) on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechEvaluator {

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startEvaluating(String text, String params, final EvaluatorListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(10103, "pronunciation scoring is not available"));
            }
        });
        return 0;
    }

    public void stopEvaluating() {
    }

    public void cancel() {
    }

    public boolean isEvaluating() {
        return false;
    }

    public boolean destroy() {
        return true;
    }
}
