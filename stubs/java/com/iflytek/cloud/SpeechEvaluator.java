// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechEvaluator (vendor SDK, not served).
// Pronunciation scoring is a cloud service that no served package offers. This plain stand-in
// listens through the platform's android.speech.SpeechRecognizer (the "language" parameter, e.g.
// en_us) and scores each word of the text from what was heard: a word heard, in order, gets 4.5 of
// 5, a word not heard 1.0 (dp_message 16, left out). The words are the text split on runs of other
// characters than [a-zA-Z0-9'-]. When recognition ends the listener gets onEndOfSpeech, then
// onResult(xml, true) in the ISE XML shape xml_result > read_sentence > rec_paper > read_chapter >
// sentence > word > syll > phone (one syllable and one "phone" per word, frames of 10 ms spread
// evenly over the time listened). A failed recognition gives onError with the
// android.speech.SpeechRecognizer ERROR_* code. The audio the recognizer hands on
// (onBufferReceived, 16-bit mono PCM at "sample_rate") is written as a WAV file to "ise_audio_path".
// isEvaluating() is true from startEvaluating until the result, the error or cancel. The
// InitListener gets 0 when the platform has a recognition service, else 21001.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SpeechEvaluator {

    private final android.speech.SpeechRecognizer recognizer;
    private final HashMap<String, String> params = new HashMap<>();
    private boolean evaluating;

    private SpeechEvaluator(Context context, InitListener listener) {
        recognizer = SpeechRecognizer.platformRecognizer(context, listener);
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return new SpeechEvaluator(context, listener);
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * The params argument is ignored here, while iFlytek's startEvaluating applies it as extra
     * session parameters; only the values given to setParameter count.
     */
    public int startEvaluating(final String text, String params, final EvaluatorListener listener) {
        Intent intent = SpeechRecognizer.recognitionIntent(this.params.get("language"));
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final long start = SystemClock.uptimeMillis();
        final boolean[] ended = new boolean[1];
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
                // Only the level is passed on here, with null for the data, where iFlytek's
                // evaluator hands over the audio just recorded.
                listener.onVolumeChanged(SpeechRecognizer.volume(rmsdB), null);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                audio.write(buffer, 0, buffer.length);
            }

            @Override
            public void onEndOfSpeech() {
                if (!ended[0]) {
                    ended[0] = true;
                    listener.onEndOfSpeech();
                }
            }

            @Override
            public void onError(int error) {
                evaluating = false;
                listener.onError(new SpeechError(error, "android.speech.SpeechRecognizer error " + error));
            }

            @Override
            public void onResults(Bundle results) {
                evaluating = false;
                saveAudio(audio.toByteArray());
                String heard = SpeechRecognizer.bestMatch(results);
                onEndOfSpeech();
                int frames = (int) (SystemClock.uptimeMillis() - start) / 10;
                listener.onResult(new EvaluatorResult(toIseXml(text, heard, frames)), true);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle bundle) {
            }
        });
        evaluating = true;
        recognizer.startListening(intent);
        return 0;
    }

    public void stopEvaluating() {
        recognizer.stopListening();
    }

    public void cancel() {
        evaluating = false;
        recognizer.cancel();
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    public boolean destroy() {
        evaluating = false;
        recognizer.destroy();
        return true;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.split("[^a-zA-Z0-9'-]+")));
        words.removeAll(Arrays.asList(""));
        return words;
    }

    private static String toIseXml(String text, String heard, int frames) {
        List<String> expected = words(text);
        List<String> said = words(heard.toLowerCase());
        float[] scores = new float[expected.size()];
        float total = 0;
        int next = 0;
        for (int i = 0; i < expected.size(); i++) {
            int found = said.subList(next, said.size()).indexOf(expected.get(i).toLowerCase());
            scores[i] = found < 0 ? 1.0f : 4.5f;
            next = found < 0 ? next : next + found + 1;
            total += scores[i];
        }
        String score = String.valueOf(expected.isEmpty() ? 0 : total / expected.size());
        try {
            XmlSerializer xml = Xml.newSerializer();
            StringWriter out = new StringWriter();
            xml.setOutput(out);
            xml.startDocument("utf-8", null);
            // The result always has the read_sentence shape with lan "en", whatever "category" or
            // "language" was set. iFlytek's result follows those parameters, for example read_word
            // or read_chapter, and Chinese.
            xml.startTag(null, "xml_result").startTag(null, "read_sentence").attribute(null, "lan", "en")
                    .attribute(null, "type", "study").startTag(null, "rec_paper");
            xml.startTag(null, "read_chapter").attribute(null, "content", text).attribute(null, "total_score", score)
                    .attribute(null, "except_info", "0").attribute(null, "is_rejected", "false")
                    .attribute(null, "time_len", String.valueOf(frames))
                    .attribute(null, "word_count", String.valueOf(expected.size()));
            xml.startTag(null, "sentence").attribute(null, "content", text).attribute(null, "index", "0")
                    .attribute(null, "total_score", score).attribute(null, "word_count", String.valueOf(expected.size()))
                    .attribute(null, "beg_pos", "0").attribute(null, "end_pos", String.valueOf(frames));
            for (int i = 0; i < expected.size(); i++) {
                String begin = String.valueOf(frames * i / expected.size());
                String end = String.valueOf(frames * (i + 1) / expected.size());
                String dp = scores[i] > 1.0f ? "0" : "16";
                xml.startTag(null, "word").attribute(null, "content", expected.get(i))
                        .attribute(null, "global_index", String.valueOf(i))
                        .attribute(null, "total_score", String.valueOf(scores[i])).attribute(null, "dp_message", dp)
                        .attribute(null, "beg_pos", begin).attribute(null, "end_pos", end);
                xml.startTag(null, "syll").attribute(null, "content", expected.get(i)).attribute(null, "syll_accent", "0")
                        .attribute(null, "beg_pos", begin).attribute(null, "end_pos", end);
                xml.startTag(null, "phone").attribute(null, "content", expected.get(i)).attribute(null, "dp_message", dp)
                        .attribute(null, "beg_pos", begin).attribute(null, "end_pos", end).endTag(null, "phone");
                xml.endTag(null, "syll").endTag(null, "word");
            }
            xml.endTag(null, "sentence").endTag(null, "read_chapter").endTag(null, "rec_paper")
                    .endTag(null, "read_sentence").endTag(null, "xml_result");
            xml.endDocument();
            return out.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The recording as a 16-bit mono PCM WAV file, where "ise_audio_path" asks for it. */
    private void saveAudio(byte[] pcm) {
        String path = params.get("ise_audio_path");
        if (path == null) {
            return;
        }
        String rate = params.get("sample_rate");
        int sampleRate = rate == null ? 16000 : Integer.parseInt(rate);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        } catch (IOException e) {
            // The score stands without the recording, as when the storage is not writable.
        }
    }
}
