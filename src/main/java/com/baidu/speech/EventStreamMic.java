/*
 * Captures 16-bit audio from a recorder, a file, a classpath resource or a static factory method,
 * and streams it to one listener as fixed-size data events on a background thread. A start event
 * reads the settings, opens the stream and launches run. run first emits any zero-filled leading
 * silence, then reads full buffers until end of stream, a stop or an error. A stop event only
 * raises the stopped flag, and run's finally block closes the input and posts stop-called.
 * Failures on either path are posted back to this object as a self-error, which sets stopped and
 * forwards an error event to the listener.
 */
package com.baidu.speech;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 由麦克风获取音频流, 并产生消息传出
 */
class EventStreamMic implements EventChannel, Runnable {
    public static final String EVENT_START = "mic.start";
    public static final String EVENT_STOP = "mic.stop";
    public static final String EVENT_SELF_ERROR = "mic.self-error";
    public static final String EVENT_START_CALLING = "mic.start-calling";
    public static final String EVENT_START_CALLED = "mic.start-called";
    public static final String EVENT_STOP_CALLING = "mic.stop-calling";
    public static final String EVENT_STOP_CALLED = "mic.stop-called";
    public static final String EVENT_DATA = "mic.data";
    public static final String EVENT_ERROR = "mic.error";
    private static final String LOG_TAG = "EventStreamMic";
    private static final Logger LOGGER = Logger.getLogger(LOG_TAG);
    private static final JSONObject EMPTY_JSON = new JSONObject();
    /**
     * True only when the input is a plain file path, in which case run sleeps after each read so
     * the data arrives at the pace of live capture.
     */
    private boolean fromFile = false;
    private boolean stopped;// 主动标识结束thread, 外部可主动更改
    private EventManager listener;
    private InputStream audioInput;
    /**
     * Milliseconds of zero-filled audio to emit before real reads begin; run counts this down to 0
     * or below.
     */
    private int beginSilentMillis;

    private int sampleRate;
    /**
     * Bytes per chunk, set on start to 2 * sampleRate / BUFFER_DIVISOR: 3200 at 16000 Hz and 1600
     * at 8000 Hz, each 100 ms of 16-bit mono samples.
     */
    private int bufferSize;
    private String outFile;
    private static final int BUFFER_DIVISOR = 10;

    public EventStreamMic() {
    }

    @Override
    public void setEventListener(EventManager listener) {
        this.listener = listener;
    }

    @Override
    public void addListener(EventListener eventListener) {
    }

    @SuppressWarnings("unused")
    @Override
    public void removeListener(EventListener eventListener) {
    }

    @Override
    public void sendEvent(String name, String params, byte[] data, int start, int length) {
        String desc = "#3, Audio recording error.";
        try {
            // Null params become an empty object, while malformed JSON or any failure inside
            // dispatchEvent falls into the catch.
            JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
            dispatchEvent(name, json, data, start, length);
        } catch (Exception e) {
            e.printStackTrace();
            // 需要保证一定能够回调
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("error", 3);
            extras.put("desc", desc + ", " + e);
            JSONObject json = new JSONObject(extras);
            // Posting to this instance rather than to the listener routes the error back through
            // dispatchEvent, which stops the capture thread and forwards mic.error.
            EventMessagePool.post(this, EVENT_SELF_ERROR, json);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (audioInput != null) {
            // Reached only when run never got to its finally block, since that block closes and
            // clears audioInput.
            LOGGER.log(Level.WARNING, "Leak found, ", new IllegalStateException(audioInput + " created and never closed"));
            audioInput.close();
            audioInput = null;
        }
    }

    private void dispatchEvent(String name, JSONObject json, byte[] data, int start, int length) throws Exception {
        if (EVENT_START.equals(name)) {
            EventMessagePool.post(this.listener, EVENT_START_CALLING, (String) null, null, start, length);

            // audio.sample takes precedence over sample, and only 8000 and 16000 pass the check
            // below.
            sampleRate = json.optInt("audio.sample", json.optInt("sample", 16000));
            beginSilentMillis = json.optInt("audio.begin-silent", 0);
            if (sampleRate != 8000 && sampleRate != 16000) {
                throw new Exception("#5, Other client side errors., bad sample: " + sampleRate);
            }
            // An optional path where run writes a raw copy of every chunk.
            outFile = json.optString("audio.outfile", json.optString("outfile", null));

            audioInput = createInputStream(json);
            if (audioInput instanceof AudioRecordStream) {
                AudioRecordStream marker = (AudioRecordStream) audioInput;
                // Repositioning applies only when the stream is an AudioRecordStream; file and
                // resource inputs start from their beginning.
                marker.setPosition(marker.getBaseline());
                // audio.mills is a wall-clock time in milliseconds, and the position moves back by
                // the time elapsed since then, floored at 0. Without the key the current time is
                // used, so past is about 0.
                Long mills = json.optLong("audio.mills", System.currentTimeMillis());
                if (mills != null) {
                    long past = System.currentTimeMillis() - mills;
                    marker.setPosition(Math.max(0, marker.getPosition() - past));
                }
                if (json.has("audio.offset")) {
                    // audio.offset is added to the position, so a negative value moves the start
                    // further back.
                    marker.setPosition(json.optLong("audio.offset", 0) + marker.getPosition());
                }
            }
            bufferSize = 2 * sampleRate / BUFFER_DIVISOR;

            // Cleared before the thread starts so that run does not exit at once after an earlier
            // stop.
            stopped = false;
            new Thread(this).start();
            EventMessagePool.post(this.listener, EVENT_START_CALLED, (String) null, null, start, length);
        }
        if (EVENT_STOP.equals(name)) {
            EventMessagePool.post(this.listener, EVENT_STOP_CALLING, (String) null, null, start, length);
            // Only the flag changes here; the thread notices it between reads and posts
            // mic.stop-called when it exits.
            stopped = true;
        }
        if (EVENT_SELF_ERROR.equals(name)) {
            // 外部主动发送错误信息
            stopped = true;
            EventMessagePool.post(listener, EVENT_ERROR, json);
        }
    }

    public InputStream createInputStream(JSONObject json) throws Exception {
        String file = json.optString("infile");
        String millsStr = json.optString("audio.mills");
        // An empty or absent audio.mills gives null, meaning no rewind. A non-numeric value throws
        // and is wrapped as a "#3" error below.
        final Long mills = TextUtils.isEmpty(millsStr) ? null : Long.parseLong(millsStr);
        fromFile = false;
        InputStream inputStream;
        int audioSource = json.optInt("audio.source", MediaRecorder.AudioSource.MIC);
        try {
            // The literal text "null" is treated like an empty value, so the recorder is selected.
            if (file != null && !"".equals(file) && !"null".equals(file)) {
                if (file.startsWith("res://")) {
                    String resourceName = file.replaceFirst("res://", "").replaceFirst("/", "");
                    inputStream = getClass().getResourceAsStream("/" + resourceName);
                } else if (file.startsWith("asset://")) {
                    String resourceName = file.replaceFirst("asset://", "").replaceFirst("/", "");
                    inputStream = getClass().getResourceAsStream("/assets/" + resourceName);
                } else if (file.startsWith("#")) {
                    // For "#a.b.Src.open()" or "#a.b.Src#open()", greedy matching puts a.b.Src in
                    // group 1 and open in group 2. That class's public static no-argument method
                    // is then invoked, and its result must be an InputStream.
                    Pattern pat = Pattern.compile("^#(.*)[#.](.*?)\\(");
                    LOGGER.log(Level.INFO, "createMicrophoneInputStream from method: " + file);
                    Matcher matcher = pat.matcher(file);
                    // Stays null when the text does not match the pattern.
                    inputStream = null;
                    if (matcher.find()) {
                        String className = matcher.group(1);
                        String methodName = matcher.group(2);
                        LOGGER.log(Level.INFO, "----method: " + className + " " + methodName);
                        try {
                            inputStream = (InputStream) Class.forName(className).getMethod(methodName).invoke(null);
                        } catch (Exception e) {
                            throw new Exception("invoke " + file + " failed", e);
                        }
                    }
                } else {
                    inputStream = new FileInputStream(file);
                    fromFile = true;
                }
            } else {
                // Depends on sampleRate, so it must already be set; dispatchEvent sets it before
                // calling this method.
                AudioRecordStream marker = new AudioRecordStream(audioSource, sampleRate);
                marker.setPosition(marker.getBaseline());
                if (mills != null) {
                    long past = System.currentTimeMillis() - mills;
                    marker.setPosition(Math.max(0, marker.getPosition() - past));
                }
                inputStream = marker;
            }
        } catch (Exception e) {
            // Wraps the error together with the file value, and sendEvent then turns it into a
            // self-error with error code 3.
            throw new Exception("#3, Audio recording error., file: " + file, e);
        }
        return inputStream;
    }

    @Override
    public void run() {
        FileOutputStream out = null;
        try {
            try {
                // A failure to open the output file is printed and ignored, and capture continues
                // without writing a copy.
                out = !TextUtils.isEmpty(outFile) ? new FileOutputStream(outFile) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            int readSum;
            // Leading silence: zero-filled chunks are posted until the counter drops to 0 or a
            // stop arrives. Each chunk subtracts the milliseconds it lasts, so 6400 gives 64 chunks
            // of 100 ms.
            while (!stopped && beginSilentMillis > 0) {
                byte[] buffer = new byte[bufferSize];
                // Example: 150 ms requested at 16000 Hz sends two 100 ms chunks, as the counter
                // goes from 150 to 50 to -50.
                beginSilentMillis -= buffer.length * 1000 / (2 * sampleRate);
                EventMessagePool.post(listener, EVENT_DATA, EMPTY_JSON, buffer, 0, buffer.length);
            }
            readLoop:
            while (!stopped) {
                byte[] buffer = new byte[bufferSize];
                int readNum = 0;
                readSum = 0;
                // Fills the whole buffer before posting. If a stop arrives mid-fill, the partly
                // filled buffer is still written and posted, with zeros in its tail.
                while (!stopped && readSum < buffer.length) {
                    readNum = audioInput.read(buffer, readSum, buffer.length - readSum);
                    // A negative count means end of stream, and capture ends without posting the
                    // partial buffer.
                    if (readNum < 0) {
                        LOGGER.info("mic read(...) return " + readNum + ", break");
                        break readLoop;
                    }
                    readSum += readNum;
                    if (fromFile) {
                        //从文件读取, 在模拟读取音频场景下, 需把休眠时间t计算上
                        int timeInetval = readNum * 8000 / (sampleRate * 16);
                        Thread.sleep(timeInetval);
                    }
                }
                if (out != null) {
                    out.write(buffer);
                }
                // With no listener the loop ends, and the finally block then closes the input.
                if (listener == null) {
                    if (Log.isLoggable(LOG_TAG, Log.DEBUG)
                            || LOGGER.isLoggable(Level.ALL)) {
                        LOGGER.warning("owner is null, break");
                    }
                    break;
                }
                EventMessagePool.post(listener, EVENT_DATA, EMPTY_JSON, buffer, 0, buffer.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("error", 3);
            extras.put("desc", "#3, Audio recording error., " + e);
            JSONObject json = new JSONObject(extras);
            // 需要保证一定能够回调
            EventMessagePool.post(this, EVENT_SELF_ERROR, json);
        } finally {
            try {
                if (audioInput != null) {
                    audioInput.close();
                    audioInput = null;
                }
                // Posted on every exit path, whether it came from a stop, end of stream or an
                // error.
                EventMessagePool.post(listener, EVENT_STOP_CALLED, (String) null, null, 0, 0);
            } catch (IOException e) {
                // A close failure is rethrown unchecked, which skips closing the output file
                // below.
                throw new AndroidRuntimeException(e);
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
