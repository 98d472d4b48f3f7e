/*
 * Holds the static iFlytek recognizer, synthesizer and evaluator that other code uses directly.
 * Each init method creates one engine with the shared InitListener, which shows a toast with the
 * error code when that code is nonzero, and then sets the engine's parameters. An init method must
 * run before its field is used, and releaseSpeech shuts all three down. calculateScore turns the
 * word scores of the first evaluated sentence into a whole-sentence score that is a multiple of
 * 10.
 */
package com.syridex.core.util;

import android.util.Log;

import com.syridex.core.HimiApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.d.phonetics.Word;
import com.syridex.core.d.result.EvalResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.ArrayList;

public class SpeechManager {

    /**
     * Log tag shared by the init listener.
     */
    private static String TAG = SpeechManager.class.getSimpleName();

    //语音识别对象
    public static SpeechRecognizer recognizer;
    //合成对象
    public static SpeechSynthesizer synthesizer;
    //评测对象
    public static SpeechEvaluator evaluator;
    //初始化监听器
    private static InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
            Log.d(TAG, "SpeechRecognizer init() code = " + i);
            // Only a zero code counts as success; any other code is shown to the user in the
            // toast.
            if (i != 0) {
                ToastUtils.showToast("初始化失败，错误码：" + i);
            }
        }
    };

    /**
     * The evaluator's sample rate in Hz, passed to the engine as a string.
     */
    public static final int SAMPLE_RATE = 16000;


    public static final String AUDIO_FORMAT = "wav";

    /**
     * 初始化语音识别对象
     */
    public static void initRecognizer() {
        recognizer = SpeechRecognizer.createRecognizer(HimiApplication.context, initListener);

        // Passing null for "params" clears any earlier parameters before each one is set below.
        recognizer.setParameter("params", null);
        // 设置听写引擎 cloud
        recognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");

        // Mandarin dictation, with the translation settings below converting from Chinese to
        // English.
        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", null);

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos","3000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter("vad_eos","1000");
        // 设置标点符号
        recognizer.setParameter("asr_ptt", "1");
        // 设置音频保存格式
        recognizer.setParameter("audio_format", "wav");
        // 设置音频保存路径
        recognizer.setParameter("asr_audio_path", StoragePaths.getDubCachePath("/msc/iat.wav"));

        //翻译部分
        recognizer.setParameter("orilang", "cn");
        recognizer.setParameter("translang", "en");
    }

    /**
     * 初始化合成对象
     */
    public static void initSynthesizer() {
        // Cloud synthesis with the catherine voice at mid speed, pitch and volume, saving the
        // synthesized audio as wav.
        synthesizer = SpeechSynthesizer.createSynthesizer(HimiApplication.context, initListener);
        //清空参数
        synthesizer.setParameter("params", null);
        //设置合成引擎
        synthesizer.setParameter("engine_type", "cloud");
        //设置发音人
        synthesizer.setParameter("voice_name", "catherine");
        //设置语速
        synthesizer.setParameter("speed", "50");
        //设置音调
        synthesizer.setParameter("pitch", "50");
        //设置音量
        synthesizer.setParameter("volume", "50");
        //设置播放器音频流类型
        synthesizer.setParameter("stream_type", "3");
        // 设置播放合成音频时请求音频焦点
        synthesizer.setParameter("request_audio_focus", "true");

        // 设置音频保存格式
        synthesizer.setParameter("audio_format", "wav");
        // The path is built from StoragePaths.dubCacheDir, so StoragePaths.initDirectories must
        // run first or the path becomes just "/msc/tts.wav".
        synthesizer.setParameter("tts_audio_path", StoragePaths.getDubCachePath("/msc/tts.wav"));

    }

    /**
     * 初始化语音评测对象
     */
    public static void initEvaluator() {
        // English sentence-reading evaluation with full results, a 5-second start silence limit, a
        // 3-second end silence limit and no overall time limit.
        evaluator = SpeechEvaluator.createEvaluator(HimiApplication.context, initListener);

        // 设置评测语言
        evaluator.setParameter("language", "en_us");
        // 设置评测题型
        evaluator.setParameter("category", "read_sentence");
        // 设置结果等级
        evaluator.setParameter("result_level", "complete");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        evaluator.setParameter("vad_bos","5000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        evaluator.setParameter("vad_eos","3000");
        // 语音输入超时时间，-1 代表不限时长
        evaluator.setParameter("speech_timeout", "-1");
        // 设置音频保存格式
        evaluator.setParameter("audio_format", "wav");

        // 设置文本编码
        evaluator.setParameter("text_encoding", "utf-8");
        // 设置音频采样率
        evaluator.setParameter("sample_rate", String.valueOf(SAMPLE_RATE));
    }

    /**
     * 释放语音相关对象
     */
    public static void releaseSpeech() {

        // Each engine is released only if it was created.
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }

        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }

        if (evaluator != null) {
            evaluator.destroy();
            // Only the evaluator is set back to null; the recognizer and synthesizer keep their
            // destroyed objects, so their init methods must run again before those engines are
            // reused.
            evaluator = null;
        }
    }

    /**
     * Reads only the first sentence, so the result must have at least one sentence. An empty word
     * list returns 0.
     */
    public static int calculateScore(EvalResult evalResult) {
        //根据各个词的打分计算得出整句的打分并进行映射
        int score = 0;
        int pronunciationCount = 0;
        ArrayList<Word> wordlist = evalResult.sentences.get(0).words;
        for (int i = 0; i < wordlist.size(); i++) {
            Word word = wordlist.get(i);
            // Each word score is multiplied by 20 (×100/5) and added, and the running sum is
            // truncated to an int at each step.
            pronunciationCount = (int) (word.score * 100.0F / 5.0F + pronunciationCount);
        }
        if (wordlist.size() != 0) {
            // Integer division, then the square root truncated to an int before ×10. For word
            // scores 4.0 and 3.0: 80+60=140, 140/2=70, √70≈8.37 gives 8, so the score is 80.
            score = (int) Math.sqrt(pronunciationCount / wordlist.size()) * 10;
        }
        return score;
    }
}
