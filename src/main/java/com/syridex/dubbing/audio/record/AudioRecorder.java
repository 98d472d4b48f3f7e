/*
 * Captures microphone audio on a background thread into a mono 16-bit WAV file. start ends any
 * earlier capture, then runs record on a new thread. record reserves a 44-byte header, announces
 * the start through the handler, appends raw PCM reads until the volatile recording flag is
 * cleared, and then fills the header in. stop clears the flag and joins the thread, so the
 * recorder is idle when it returns.
 */
package com.syridex.dubbing.audio.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records mono 16-bit PCM from the microphone into a WAV file. Posts what 0 with the long
 * "startTIme" (ms) once capture has begun, and what 2 if the microphone cannot be opened.
 */
public class AudioRecorder {

    private int sampleRate;
    private Handler handler;
    private Thread thread;
    private volatile boolean recording;

    /**
     * @param bitRate bits per sample times 1000, as AudioMixer takes it; only 16000 (16-bit) is
     *                recorded
     */
    public AudioRecorder(int sampleRate, int bitRate, Handler handler) {
        this.sampleRate = sampleRate;
        this.handler = handler;
    }

    public void start(final String path) {
        stop();
        // The flag is set only after stop has joined the old thread, so the old loop ends and the
        // new thread starts with the flag true.
        recording = true;
        thread = new Thread() {
            @Override
            public void run() {
                record(path);
            }
        };
        thread.start();
    }

    /**
     * Returns once the file is complete.
     */
    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    private void record(String path) {
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "rw");
            // Truncating first removes whatever an earlier recording left; the 44 zero bytes hold
            // the place of the header written at the end.
            file.setLength(0);
            file.write(new byte[44]);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            audioRecord.startRecording();
            // A recorder that could not start throws here, which leads to what 2 instead of the
            // start message.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IOException("microphone not available");
            }
            Message msg = handler.obtainMessage(0);
            Bundle data = new Bundle();
            data.putLong("startTIme", System.currentTimeMillis());
            msg.setData(data);
            handler.sendMessage(msg);

            byte[] buffer = new byte[bufferSize];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    file.write(buffer, 0, read);
                }
            }
            writeWavHeader(file);
        } catch (Exception e) {
            e.printStackTrace();
            // recording is still true only when the failure did not come from stop, so a failure
            // after stop sends nothing.
            if (recording) {
                handler.sendEmptyMessage(2);
            }
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeWavHeader(RandomAccessFile file) throws IOException {
        // The PCM size is the file size minus the header. RIFF's size field is 36 + dataLength,
        // which is the file size minus 8.
        int dataLength = (int) file.length() - 44;
        int bits = 16;
        file.seek(0);
        file.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so every number is byte-reversed into WAV's
        // little-endian order.
        file.writeInt(Integer.reverseBytes(36 + dataLength));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) 1));
        // The byte rate is the rate times 2 bytes for mono 16-bit, e.g. 32000 at 16000 Hz; the
        // block align below is 2.
        file.writeInt(Integer.reverseBytes(sampleRate));
        file.writeInt(Integer.reverseBytes(sampleRate * bits / 8));
        file.writeShort(Short.reverseBytes((short) (bits / 8)));
        file.writeShort(Short.reverseBytes((short) bits));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(dataLength));
    }
}
