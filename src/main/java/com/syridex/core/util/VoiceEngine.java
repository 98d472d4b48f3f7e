/*
 * Holds one shared Baidu speech recognizer and one shared Baidu speech synthesizer in static
 * fields. createRecognizer and initTts each fill their field from a Context, and destroy tears
 * both down. Both set-up calls must therefore run before destroy.
 */
package com.syridex.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.speech.SpeechRecognizer;

import com.baidu.speech.VoiceRecognitionService;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.syridex.core.R2;
import com.syridex.file.ResourceUtils;

public class VoiceEngine {
    private static String tag = VoiceEngine.class.getSimpleName();

    /**
     * 百度语音子模型的名字
     */
    private static final String TEXT_MODEL = "bd_etts_text_en.dat";
    /**
     * initTts loads TEXT_MODEL together with FEMALE_VOICE_MODEL from the baiduTTS folder in
     * assets.
     */
    private static final String FEMALE_VOICE_MODEL = "bd_etts_speech_female_en.dat";
    private static final String MALE_VOICE_MODEL = "bd_etts_speech_male_en.dat";

    /**
     * Null until createRecognizer runs; callers use the field directly.
     */
    public static SpeechRecognizer recognizer;

    public static SpeechSynthesizer tts;

    /**
     * Binds the platform SpeechRecognizer to Baidu's VoiceRecognitionService component rather than
     * the device's default recognizer.
     */
    public static void createRecognizer(Context context) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context,
                new ComponentName(context, VoiceRecognitionService.class));
    }

    /**
     * Must run before destroy, which calls tts without a null check. All configuration is applied
     * to the object returned by getInstance before it is used.
     */
    public static void initTts(Context context) {
        // 获取语音合成对象实例
        tts = SpeechSynthesizer.getInstance();
        // 设置context
        tts.setContext(context);
        // 设置语音合成文本模型文件
        tts.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, "assets:///android_asset/baiduTTS/" + TEXT_MODEL);
        // 设置语音合成声音模型文件
        tts.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, "assets:///android_asset/baiduTTS/" + FEMALE_VOICE_MODEL);
        // 设置appId,appKey,appSecret
        tts.setAppId(ResourceUtils.getString(R2.string.APP_ID_BAIDU));
        // Credentials come from string resources. The auth and initTts calls below run only after
        // these and the model paths are set.
        tts.setApiKey(ResourceUtils.getString(R2.string.APP_KEY_BAIDU),
                ResourceUtils.getString(R2.string.APP_SECRET_BAIDU));

        // 发音人设置
        tts.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        // 设置语速
        tts.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // 音量设置
        tts.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 音调设置
        tts.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        // 清晰度
        tts.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // 设置模型回退
        tts.auth(TtsMode.MIX);
        // 设置播放策略
        tts.initTts(TtsMode.MIX);
    }

    /**
     * createRecognizer must have run first, since recognizer is used without a null check. Both
     * fields keep their references after this call.
     */
    public static void destroy() {
        recognizer.destroy();
        tts.release();
    }
}
