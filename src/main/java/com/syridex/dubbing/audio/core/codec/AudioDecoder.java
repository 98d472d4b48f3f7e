/*
 * Turns the first audio track of srcPath into a raw PCM file and returns a PcmData that describes
 * it. decode opens the source with MediaExtractor, builds a decoder from the chosen track's
 * format, then runs one loop that feeds compressed samples in and drains decoded bytes out to the
 * file. The channel count and rate start from the track's format and are overwritten if the
 * decoder reports a different output format. The loop returns once the end-of-stream buffer is
 * drained, and the finally block closes the file and releases the codec and extractor on every
 * path.
 */
package com.syridex.dubbing.audio.core.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file (mp4, aac, mp3, wav...) to a PCM file.
 */
public class AudioDecoder extends AudioCodec {

    private String srcPath;

    public AudioDecoder(String srcPath) {
        this.srcPath = srcPath;
    }

    public PcmData decode(String pcmPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        // The file is created before the source is read, so a source with no audio track still
        // leaves an empty file at pcmPath.
        FileOutputStream out = new FileOutputStream(pcmPath);
        try {
            extractor.setDataSource(srcPath);
            MediaFormat format = null;
            // The format == null condition stops the scan at the first audio track, so later audio
            // tracks are never selected.
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = extractor.getTrackFormat(i);
                }
            }
            if (format == null) {
                throw new IOException("no audio track in " + srcPath);
            }
            PcmData data = new PcmData();
            data.path = pcmPath;
            data.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            data.samples = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteBuffer[] inputs = codec.getInputBuffers();
            ByteBuffer[] outputs = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[0];
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(inputs[index], 0);
                        // A negative size means the extractor has no samples left. An empty buffer
                        // flagged end-of-stream tells the decoder to flush, and no input is
                        // offered after it.
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputs = codec.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder tells the real layout here (HE-AAC doubles the rate, for one).
                    data.channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    data.samples = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                } else if (index >= 0) {
                    // chunk grows to the largest output buffer seen and is then reused, so the
                    // loop allocates only when a bigger buffer arrives.
                    if (chunk.length < info.size) {
                        chunk = new byte[info.size];
                    }
                    // The decoded bytes start at info.offset inside the codec buffer, so the
                    // position is set before copying.
                    outputs[index].position(info.offset);
                    outputs[index].get(chunk, 0, info.size);
                    out.write(chunk, 0, info.size);
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return data;
                    }
                }
            }
        } finally {
            out.close();
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }
}
