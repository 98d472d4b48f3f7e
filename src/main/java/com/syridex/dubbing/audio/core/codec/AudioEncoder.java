/*
 * Reads the PCM file at srcPath and writes an ADTS AAC stream to the given path. encode configures
 * an AAC-LC encoder at the constructor's rate and channel count, with 64 kbit/s per channel. It
 * then loops: it copies PCM chunks into input buffers, each stamped with a time derived from the
 * bytes read so far, and writes every encoded frame it drains behind a 7-byte header from
 * writeAdtsHeader. The loop ends when the end-of-stream buffer comes out. Any exception is printed
 * and becomes false, and the finally block closes both files and releases the codec.
 */
package com.syridex.dubbing.audio.core.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.syridex.file.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes a PCM file to AAC-LC and writes it as a raw ADTS stream (what isoparser's AACTrackImpl
 * reads).
 */
public class AudioEncoder extends AudioCodec {

    /**
     * The position of sampleRate in this array is the sampling-frequency index that
     * writeAdtsHeader puts in each header.
     */
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private String srcPath;
    private int sampleRate;
    private int channelCount;

    public AudioEncoder(String srcPath, int sampleRate, int channelCount) {
        this.srcPath = srcPath;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public boolean encode(String aacPath) {
        MediaCodec codec = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(aacPath);
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channelCount);
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            ByteBuffer[] inputs = codec.getInputBuffers();
            ByteBuffer[] outputs = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[4096];
            long bytesRead = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        inputs[index].clear();
                        int size = in.read(chunk, 0, Math.min(chunk.length, inputs[index].capacity()));
                        // The time is the bytes read divided by bytes per second (2 per 16-bit
                        // sample per channel), in microseconds. For example, 88200 bytes of mono
                        // 44100 Hz gives 88200 * 1000000 / 88200 = 1000000, which is one second.
                        long timeUs = bytesRead * 1000000L / (2L * channelCount * sampleRate);
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            inputs[index].put(chunk, 0, size);
                            codec.queueInputBuffer(index, 0, size, timeUs, 0);
                            bytesRead += size;
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputs = codec.getOutputBuffers();
                } else if (index >= 0) {
                    // The codec-config buffer (AudioSpecificConfig) is not a frame; ADTS carries
                    // the same facts in each frame's header.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        byte[] frame = new byte[info.size + 7];
                        writeAdtsHeader(frame);
                        outputs[index].position(info.offset);
                        outputs[index].get(frame, 7, info.size);
                        out.write(frame);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            if (codec != null) {
                codec.release();
            }
        }
    }

    /**
     * 7-byte ADTS header without CRC: MPEG-4, AAC LC, the rate's index and the channel count.
     */
    private void writeAdtsHeader(byte[] frame) {
        // A sampleRate missing from ADTS_RATES walks past the array's end and throws
        // ArrayIndexOutOfBoundsException, which encode catches and reports as false. For example,
        // 44100 stops at index 4.
        int rateIndex = 0;
        while (ADTS_RATES[rateIndex] != sampleRate) {
            rateIndex++;
        }
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // The top two bits are the profile minus one (1 for LC), then four bits of rate index, a
        // private bit, and the high bit of the 3-bit channel configuration.
        frame[2] = (byte) ((1 << 6) | (rateIndex << 2) | (channelCount >> 2));
        // frame.length includes the 7 header bytes, and its 13 bits are split across bytes 3 to 5.
        // For a 371-byte frame the length is 378: byte 3 gets 378 >> 11 = 0, byte 4 gets 47, and
        // byte 5 gets (2 << 5) | 0x1F.
        frame[3] = (byte) (((channelCount & 3) << 6) | (length >> 11));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
    }
}
