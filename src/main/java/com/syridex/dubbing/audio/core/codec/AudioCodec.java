/*
 * Shared base of the decoder and encoder: it gives both the 10 ms wait used for every MediaCodec
 * buffer dequeue, and PcmData, which describes a PCM file by its path, channel count and rate.
 */
package com.syridex.dubbing.audio.core.codec;

/**
 * Base of the MediaCodec decoder and encoder. PCM files are raw 16-bit little-endian samples,
 * interleaved when there is more than one channel.
 */
public abstract class AudioCodec {

    protected static final long TIMEOUT_US = 10000;

    public static class PcmData {
        public String path;
        public int channels;
        /**
         * Sample rate in Hz.
         */
        public int samples;

        public String toString() {
            return path + ", sampleRate = " + samples + ", channel = " + channels;
        }
    }
}
