/*
 * Runs a voice translation screen. A tap on the record button starts speech recognition, and the
 * recognized text is shown and sent to the server for translation. The translation is typed out in
 * translatedText and then read aloud while the mouth frames animate. The engine field picks one of
 * two speech stacks, "xf" or "baidu", and every start, stop, cancel and release method branches on
 * it. showRecordingState and showIdleState swap the UI between recording and idle, and also pause
 * and resume a repeating light sweep driven by lightHandler. Recognition and speech are cancelled
 * on pause, and the engines are released on destroy.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.HimiApplication;
import com.syridex.core.R2;
import com.syridex.core.ToastUtils;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.TranslateResult;
import com.syridex.core.data.parser.ResultParser;
import com.syridex.core.ui.effect.BackgroundAnimator;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.SpeechManager;
import com.syridex.core.util.VoiceEngine;
import com.syridex.core.ui.voiceline.VoiceLineView;
import com.syridex.core.view.PrinterTextView;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxSubscriber;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
    private String engine;
    private BackgroundAnimator bgAnimator;
    private VoiceLineView voiceLine;
    private ImageView lightLandscape;
    private ImageView lightVertical;
    private Animation rotateClockwise;
    private Animation rotateAnticlockwise;

    private TextView inputText;
    private PrinterTextView translatedText;
    /**
     * Shown as the head image only when no user is logged in; otherwise the user's own photo is
     * loaded.
     */
    private final String imageUrl =
            "https://img.static.example/doc/e8798cdb9fe93b559098177fc823e42f8eb83622_81cea6.png@300w_1x.png";


    private ImageView headImage;
    private ImageView mouthImage;
    private AnimationDrawable mouthAnimation;
    private ImageView lightImage;
    private Animation recordLightAnimation;
    private ImageView recordButton;
    private ImageView bgImage;
    /**
     * True while not recording. Only showRecordingState and showIdleState change it.
     */
    private boolean idle = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R2.layout.activity_chat);
        // Set before initEngines and before any start, stop, cancel or release call, since
        // all of them read it. Any value other than "xf" or "baidu" makes every one of them do
        // nothing.
        engine = "xf";
        // initViews assigns inputText, voiceLine and mouthAnimation, which the engine listeners
        // and callbacks later use.
        initViews();
        initEngines();
        // Queues the first light sweep 5 seconds after creation.
        startLightSweep();
        // Created here so that it exists before onResume calls start on it.
        bgAnimator = new BackgroundAnimator(this, bgImage);
    }

    private void initViews() {
        // Two Animation instances are shared by the six ring views, so views turning the same way
        // stay in step. The linear interpolator keeps the rotation speed constant.
        rotateClockwise = AnimationUtils.loadAnimation(this, R2.anim.rotate_clockwise);
        rotateClockwise.setInterpolator(new LinearInterpolator());
        rotateAnticlockwise = AnimationUtils.loadAnimation(this, R2.anim.rotate_anticlockwise);
        rotateAnticlockwise.setInterpolator(new LinearInterpolator());
        findView(R2.id.bg_himi_1).startAnimation(rotateAnticlockwise);
        findView(R2.id.bg_himi_2).startAnimation(rotateClockwise);
        findView(R2.id.bg_himi_3).startAnimation(rotateAnticlockwise);
        findView(R2.id.bg_himi_4).startAnimation(rotateClockwise);
        findView(R2.id.bg_himi_5).startAnimation(rotateAnticlockwise);
        findView(R2.id.bg_himi_6).startAnimation(rotateClockwise);
        bgImage = (ImageView) findView(R2.id.iv_bg);

        inputText = (TextView) findView(R2.id.tv_input);
        inputText.setText("点击右侧麦克风按钮开始说话，小外教会帮你翻译成英文！");
        translatedText = (PrinterTextView) findView(R2.id.tv_trans);
        translatedText.setText("Hello, my best friend!");
        translatedText.setOnClickListener(this);
        // Lets text longer than the fixed-size views be scrolled inside them.
        inputText.setMovementMethod(ScrollingMovementMethod.getInstance());
        translatedText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Speech starts only after the typing effect ends, so the spoken text is the full
        // translation.
        translatedText.setOnCompleteListener(new PrinterTextView.OnCompleteListener() {
            @Override
            public void onComplete() {
                startSpeaking();
            }
        });


        voiceLine = (VoiceLineView) findView(R2.id.voiceline);

        lightLandscape = (ImageView) findView(R2.id.iv_light_landscape);
        lightVertical = (ImageView) findView(R2.id.iv_light_vertical);
        lightLandscape.startAnimation(AnimationUtils.loadAnimation(this, R2.anim.chat_light_landscape));
        lightVertical.startAnimation(AnimationUtils.loadAnimation(this, R2.anim.chat_light_vertical));

        headImage = (ImageView) findView(R2.id.iv_head);
        mouthImage = (ImageView) findView(R2.id.iv_mouth);
        lightImage = (ImageView) findView(R2.id.iv_light);

        recordButton = (ImageView) findView(R2.id.btn_record);
        recordButton.setOnClickListener(this);
        findView(R2.id.btn_back).setOnClickListener(this);
        findView(R2.id.btn_tips).setOnClickListener(this);

        recordLightAnimation = AnimationUtils.loadAnimation(this, R2.anim.rotate_record_light);
        recordLightAnimation.setInterpolator(new LinearInterpolator());
        // Each sweep hides the light when it ends; lightHandler makes it visible again before the
        // next sweep starts.
        recordLightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lightImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // A logged-in user sees their own photo; otherwise the fixed imageUrl is loaded.
        if (HimiApplication.isLogin()) {
            ImageLoader.loadImageUri(HimiApplication.selfInfo.getPhoto(), headImage);
        } else {
            ImageLoader.loadImageUri(imageUrl, headImage);
        }

        mouthImage.setImageResource(R2.drawable.chat_mouth);
        // The cast requires chat_mouth to be an animation-list drawable; any other drawable type
        // throws ClassCastException here.
        mouthAnimation = (AnimationDrawable) mouthImage.getDrawable();
        findView(R2.id.iv_himi).startAnimation(
                AnimationUtils.loadAnimation(this, R2.anim.breath_zoomin));
    }

    private void initEngines() {
        // In the "baidu" branch, VoiceEngine's static recognizer and tts are created and given
        // listeners once, here. Later calls only start, stop or cancel them.
        if (engine.equals("baidu")) {
            VoiceEngine.createRecognizer(this);
            VoiceEngine.initTts(this);
            VoiceEngine.recognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {

                }

                @Override
                public void onBeginningOfSpeech() {
                    ToastUtils.showToast("开始说话");
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {

                }

                @Override
                public void onEndOfSpeech() {
                    ToastUtils.showToast("结束说话");
                    // The UI returns to idle as soon as speech ends, before onResults delivers the
                    // text.
                    showIdleState();
                }

                @Override
                public void onError(int error) {
                    // The toast is a message for the known error codes, then ":" and the raw code.
                    // A code the switch does not list shows only ":" and the number.
                    StringBuilder sb = new StringBuilder();
                    switch (error) {
                        case SpeechRecognizer.ERROR_AUDIO:
                            sb.append("音频问题");
                            break;
                        case SpeechRecognizer.ERROR_SERVER:
                            sb.append("服务端错误");
                            break;
                        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                            sb.append("连接超时");
                            break;
                        case SpeechRecognizer.ERROR_NETWORK:
                            sb.append("网络问题");
                            break;
                        case SpeechRecognizer.ERROR_NO_MATCH:
                            sb.append("没有匹配的识别结果");
                            break;
                        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                            sb.append("引擎忙");
                            break;
                        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                            sb.append("权限不足");
                            break;
                        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                            sb.append("没有语音输入");
                            break;
                        case SpeechRecognizer.ERROR_CLIENT:
                            sb.append("其它客户端错误");
                            break;
                    }
                    ToastUtils.showToast(sb.append(":" + error).toString());
                }

                @Override
                public void onResults(Bundle results) {
                    // Takes the first entry of the candidate list, which SpeechRecognizer orders
                    // best first. That entry is shown and translated.
                    ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    inputText.setText(nbest.get(0));
                    translate(nbest.get(0));
                }

                @Override
                public void onPartialResults(Bundle partialResults) {

                }

                @Override
                public void onEvent(int eventType, Bundle params) {

                }
            });

            VoiceEngine.tts.setSpeechSynthesizerListener(new com.baidu.tts.client.SpeechSynthesizerListener() {
                @Override
                public void onSynthesizeStart(String utteranceId) {

                }

                @Override
                public void onSynthesizeDataArrived(String utteranceId, byte[] speech, int progress) {

                }

                @Override
                public void onSynthesizeFinish(String utteranceId) {

                }

                @Override
                public void onSpeechStart(String utteranceId) {
                    // The mouth animates from onSpeechStart until either onSpeechFinish or the error overload, and
                    // both of those stop it and reset it to frame 0.
                    mouthAnimation.start();
                }

                @Override
                public void onSpeechProgressChanged(String utteranceId, int speed) {

                }

                @Override
                public void onSpeechFinish(String utteranceId) {
                    mouthAnimation.stop();
                    mouthAnimation.selectDrawable(0);
                }

                @Override
                public void onError(String utteranceId, com.baidu.tts.client.SpeechError error) {
                    // A synthesis error resets the mouth the same way a normal finish does, so it
                    // never stays mid-frame.
                    mouthAnimation.stop();
                    mouthAnimation.selectDrawable(0);
                }
            });
        } else if (engine.equals("xf")) {
            // In the "xf" branch, only SpeechManager's static recognizer and synthesizer are set
            // up. Their listeners are passed on each call in startXfListening and startXfSpeaking.
            SpeechManager.initRecognizer();
            SpeechManager.initSynthesizer();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is keyed by the class's simple name, so the intro sound and tips dialog appear
        // only on the first visit. After that, the tips come only from btn_tips.
        if (!ConfigPrefs.getInstance().getBoolean(this.getClass().getSimpleName(), false)) {
            SoundManager.getInstance().playMusic("sound/ForeignSpeaking.mp3", false);
            DialogUtils.showChatTips(this);
            ConfigPrefs.getInstance().putBoolean(this.getClass().getSimpleName(), true);
        }
        bgAnimator.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bgAnimator.stop();
        // Cancelling rather than releasing keeps the engines usable after the activity resumes.
        // They are released only in onDestroy.
        cancelEngines();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseEngines();
        // Removes any queued sweep message so the handler does not run after the activity is gone.
        stopLightSweep();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R2.id.btn_back) {
            finish();
        } else if (v.getId() == R2.id.btn_tips) {
            DialogUtils.showChatTips(this);
        } else if (v.getId() == R2.id.btn_record) {
            // showRecordingState and showIdleState flip idle, so the same button starts and stops
            // recording.
            if (idle) {
                AnalyticsEvents.logEvent(this, "bluefat_record");
                showRecordingState();
                startListening();
            } else {
                AnalyticsEvents.logEvent(this, "record_stop");
                showIdleState();
                stopListening();
            }
        } else if (v.getId() == R2.id.tv_trans) {
            // Tapping the translation replays it aloud, but not while it is still being typed out.
            if (translatedText.isRunning()) {
                ToastUtils.showToast("请稍后，对方正在输入中···");
            } else {
                startSpeaking();
            }
        }
    }


    /**
     * Each message 0 shows the light, runs one sweep and queues the next one 10 seconds later.
     * From startLightSweep at t=0, sweeps run at 5 s, 15 s, 25 s and so on, until stopLightSweep
     * removes the queued message.
     */
    private Handler lightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                lightImage.setVisibility(View.VISIBLE);
                lightImage.startAnimation(recordLightAnimation);
                lightHandler.sendEmptyMessageDelayed(0, 10000);
            }
        }
    };


    private void startLightSweep() {
        lightHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Removes only the queued message. The light is hidden separately, by showRecordingState or by
     * the end of a running sweep.
     */
    private void stopLightSweep() {
        lightHandler.removeMessages(0);
    }

    private void showRecordingState() {
        stopLightSweep();
        recordButton.setImageResource(R2.drawable.dub_button_record_stop);
        lightImage.setVisibility(View.INVISIBLE);
        recordButton.startAnimation(
                AnimationUtils.loadAnimation(this, R2.anim.breath_zoomin));
        voiceLine.setVisibility(View.VISIBLE);
        // Clears the previous recognition so the new text does not follow the old.
        inputText.setText("");
        idle = false;
    }

    private void showIdleState() {
        startLightSweep();
        recordButton.clearAnimation();
        recordButton.setImageResource(R2.drawable.dub_button_record_start);
        voiceLine.setVisibility(View.INVISIBLE);
        lightImage.setVisibility(View.VISIBLE);
        idle = true;
    }

    private void startXfListening() {
        // Each session starts with an empty map, so text from the previous recording is not put in
        // front of the new one.
        resultMap.clear();
        SpeechManager.recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                // The engine's volume level drives the voice line while recording.
                voiceLine.setVolume(i);
            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {
                showIdleState();
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                // Called for every result, partial or final; the flag is ignored. Each call
                // rebuilds the full text and translates it again.
                handleRecognizerResult(recognizerResult);
            }

            @Override
            public void onError(SpeechError speechError) {
                showIdleState();
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }

    private void startXfSpeaking() {
        // Speaks whatever translatedText shows at this moment, which is the last printed
        // translation.
        SpeechManager.synthesizer.startSpeaking(translatedText.getText().toString(),
                new SynthesizerListener() {
                    @Override
                    public void onSpeakBegin() {
                        mouthAnimation.start();
                    }

                    @Override
                    public void onBufferProgress(int i, int i1, int i2, String s) {

                    }

                    @Override
                    public void onSpeakPaused() {
                        // A pause freezes the mouth on its current frame. Only completion resets
                        // it to frame 0.
                        mouthAnimation.stop();
                    }

                    @Override
                    public void onSpeakResumed() {

                    }

                    @Override
                    public void onSpeakProgress(int i, int i1, int i2) {

                    }

                    @Override
                    public void onCompleted(SpeechError speechError) {
                        // Runs on completion with or without an error, so the mouth always ends
                        // closed.
                        mouthAnimation.stop();
                        mouthAnimation.selectDrawable(0);
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {

                    }
                });
    }

    private void startBaiduListening() {
        // The intent carries only the language extra, so all other recognizer settings stay at
        // their defaults.
        final Intent intent = new Intent();
        addLanguageExtra(intent);

        VoiceEngine.recognizer.startListening(intent);
    }

    private void startBaiduSpeaking() {
        VoiceEngine.tts.speak(translatedText.getText().toString());
    }


    /**
     * "cmn-Hans-CN" is the BCP 47 tag for Mandarin in simplified script.
     */
    private void addLanguageExtra(Intent intent) {
        // 普通话
        intent.putExtra("language", "cmn-Hans-CN");
    }

    private void startListening() {
        if (engine.equals("baidu")) {
            startBaiduListening();
        } else if (engine.equals("xf")) {
            startXfListening();
        }
    }

    /**
     * 播放文字
     */
    private void startSpeaking() {
        if (engine.equals("baidu")) {
            startBaiduSpeaking();
        } else if (engine.equals("xf")) {
            startXfSpeaking();
        }
    }

    private void stopListening() {
        if (engine.equals("baidu")) {
            VoiceEngine.recognizer.stopListening();
        } else if (engine.equals("xf")) {
            SpeechManager.recognizer.stopListening();
        }
    }

    /**
     * Stops both recognition and any speech in progress, leaving the engines ready to start again.
     */
    private void cancelEngines() {
        if (engine.equals("baidu")) {
            VoiceEngine.recognizer.cancel();
            VoiceEngine.tts.stop();
        } else if (engine.equals("xf")) {
            SpeechManager.recognizer.cancel();
            SpeechManager.synthesizer.stopSpeaking();
        }
    }

    /**
     * Releases the engine resources; after this, no start call can be made on this activity.
     */
    private void releaseEngines() {
        if (engine.equals("baidu")) {
            VoiceEngine.destroy();
        } else if (engine.equals("xf")) {
            SpeechManager.releaseSpeech();
        }
    }

    /**
     * 用HashMap存储听写结果
     */
    private static HashMap<String, String> resultMap = new LinkedHashMap<String, String>();


    /**
     * The map is a static LinkedHashMap, so results come back in the order they first arrived.
     * Each result is stored under its "sn" value, and then all values are joined in order. For
     * example, after sn 1 gives "ab" and sn 2 gives "cd", the input shows "abcd" and "abcd" is
     * translated. A repeated sn replaces its text but keeps its place.
     */
    public void handleRecognizerResult(RecognizerResult recognizerResult) {
        String text = ResultParser.parseText(recognizerResult.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing failed above, sn stays null and the text is stored under the null key, which
        // a HashMap allows.
        resultMap.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        inputText.setText(resultBuffer.toString());

        // The whole joined text is sent, not just the newest piece.
        translate(resultBuffer.toString());
    }


    /**
     * Sends action=translate with the Chinese text as "cn", expecting a TranslateResult. Its "en"
     * field is typed out with printWithInterval(…, 30) followed by start. When typing completes,
     * the listener set in initViews calls startSpeaking.
     */
    private void translate(String plain) {
        ApiRequest.create(2, ApiConfig.HIMI_URL)
                .setCache(false)
                .setResponseType(new TypeToken<TranslateResult>() {
                }.getType())
                .addParams("action", "translate", "cn", plain)
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // Relies on the response type set above, so the object is a
                        // TranslateResult.
                        handleTranslateResult((TranslateResult) o);
                    }

                    public void handleTranslateResult(TranslateResult result) {
                        super.onNext(result);
                        translatedText.printWithInterval(result.en, 30);
                        translatedText.start();
                    }
                }.setShowLoading(true));
    }

}
