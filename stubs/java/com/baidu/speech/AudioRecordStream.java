// Stand-in for the Baidu speech SDK's com.baidu.speech.AudioRecordStream (vendor SDK, not served):
// the microphone as an InputStream of 16-bit mono PCM, read from android.media.AudioRecord.
// Positions count bytes read since the stream opened; the stand-in keeps no earlier audio, so
// setting the position back does not replay anything.
package com.baidu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.IOException;
import java.io.InputStream;

class AudioRecordStream extends InputStream {
    private final AudioRecord record;
    private long position;

    AudioRecordStream(int audioSource, int sampleRate) throws IOException {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), sampleRate * 2);
        record = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("AudioRecord not initialized");
        }
        record.startRecording();
    }

    long getBaseline() {
        return position;
    }

    long getPosition() {
        return position;
    }

    void setPosition(long position) {
        this.position = position;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = record.read(buffer, offset, length);
        if (n < 0) {
            throw new IOException("AudioRecord.read: " + n);
        }
        position += n;
        return n;
    }

    @Override
    public void close() {
        record.stop();
        record.release();
    }
}
