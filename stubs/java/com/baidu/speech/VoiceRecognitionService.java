// Stand-in for the Baidu speech SDK's com.baidu.speech.VoiceRecognitionService (vendor SDK, not
// served; its engine needs Baidu's native libraries and servers). It is the RecognitionService that
// android.speech.SpeechRecognizer clients bind by ComponentName. Recognition is handed to the
// platform's default android.speech.SpeechRecognizer, and its callbacks are passed back unchanged.
// The intent extra "language" (e.g. "cmn-Hans-CN") picks the recognition language.
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

public class VoiceRecognitionService extends RecognitionService {

    private SpeechRecognizer recognizer;

    @Override
    protected void onStartListening(Intent intent, final Callback callback) {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        }
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                try {
                    callback.readyForSpeech(params);
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onBeginningOfSpeech() {
                try {
                    callback.beginningOfSpeech();
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                try {
                    callback.rmsChanged(rmsdB);
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                try {
                    callback.bufferReceived(buffer);
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onEndOfSpeech() {
                try {
                    callback.endOfSpeech();
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onError(int error) {
                try {
                    callback.error(error);
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onResults(Bundle results) {
                try {
                    callback.results(results);
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                try {
                    callback.partialResults(partialResults);
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        // Only "language" is read from the client's intent and its other extras are dropped, while
        // Baidu's service takes its recognition options from such extras.
        Intent request = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        request.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (intent.hasExtra("language")) {
            request.putExtra(RecognizerIntent.EXTRA_LANGUAGE, intent.getStringExtra("language"));
        }
        recognizer.startListening(request);
    }

    @Override
    protected void onStopListening(Callback callback) {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    @Override
    protected void onCancel(Callback callback) {
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        super.onDestroy();
    }
}
