/*
 * Static helpers for audio files. decode and convert wrap AudioDecoder and AudioEncoder and turn
 * failures into null or false. convertFile rewrites a PCM file with each 2-byte sample written
 * twice, and getAudioInfo reads sample rate and channel count from the first audio track with
 * MediaExtractor. The static initializer runs NativeLoader.load() when the class is first used,
 * before any helper can run. isValidAudio combines a file-size check with getAudioInfo.
 */
package com.syridex.dubbing.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.syridex.dubbing.audio.core.codec.AudioDecoder;
import com.syridex.dubbing.audio.core.codec.AudioEncoder;
import com.syridex.dubbing.audio.core.codec.AudioCodec.PcmData;
import com.syridex.dubbing.audio.core.codec.NativeLoader;
import com.syridex.dubbing.audio.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@RequiresApi(api = 16)
public class AudioUtils {

    public static final int SAMPLE_RATE = 16000;
    public static final int CHANNEL_COUNT = 1;

    static {
        NativeLoader.load();
    }

    /**
     * Filled by getAudioInfo, which sets sampleRate, channelCount and path and leaves bitRate at
     * 0.
     */
    public static final class AudioInfo {
        public long sampleRate;
        public int channelCount;
        public int bitRate;
        public String path;
        public String toString() {
            return new StringBuilder(path).append(", sampleRate = ").append(sampleRate)
                    .append(", bitRate = ").append(bitRate)
                    .append(", channel = ").append(channelCount)
                    .toString();
        }
    }

    /**
     * Returns the decoder's PcmData, or null when srcPath is empty or decoding throws.
     */
    @RequiresApi(api = 16)
    public static PcmData decode(String srcPath, String target) {
        PcmData result = null;
        if (!TextUtils.isEmpty(srcPath)) {
            AudioDecoder decoder = new AudioDecoder(srcPath);
            try {
                result = decoder.decode(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns false for an empty source path; otherwise it returns what the encoder reports for
     * writing target at the given sample rate and channel count.
     */
    public static boolean convert(String srcPath, String target, int sampleRate, int channelCount) {
        if (TextUtils.isEmpty(srcPath)) {
            return false;
        }
        AudioEncoder encoder = new AudioEncoder(srcPath, sampleRate, channelCount);
        return encoder.encode(target);
    }

    /**
     * Reads 1024 bytes at a time and writes each chunk doubled by interleaveBytes, so the output
     * is twice the size of the input. Returns true once every chunk is written and both streams
     * are closed; on an exception it prints the exception and returns false.
     */
    public static boolean convertFile(String filePcm, String target) {
        boolean r = false;
        try {
            FileInputStream fos = new FileInputStream(new File(filePcm));
            FileOutputStream fis = new FileOutputStream(new File(target));
            byte[] buffer = new byte[1024];
            int realLength = -1;
            while ((realLength = fos.read(buffer, 0, buffer.length)) != -1) {
                byte[] destBuffer = interleaveBytes(buffer, 0, realLength);
                fis.write(destBuffer);
            }
            fis.flush();
            fos.close();
            fis.close();
            r = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * True for a non-empty path to an existing, non-empty file. On SDK 16 and up, getAudioInfo
     * must also find an audio track; below that, the size check alone decides.
     */
    @RequiresApi(api = 1)
    public static boolean isValidAudio(String path) {
        boolean r = false;
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists() && f.length() > 0) {
                if (Build.VERSION.SDK_INT >= 16) {
                    if (getAudioInfo(path) != null) {
                        r = true;
                    }
                } else {
                    r = true;
                }
            }
        }
        return r;
    }

    /**
     * Returns null when no track's mime starts with audio/ or when setDataSource throws
     * IOException; the finally block releases the extractor on every path, including the early
     * return.
     */
    public static AudioInfo getAudioInfo(String path) {
        AudioInfo result = null;

        // Extractor to extract audio from inputfile
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);

            // Select the first track whose mime type is audio.
            int trackCount = extractor.getTrackCount();
            MediaFormat inputFormat = null;
            for (int trackNo = 0; trackNo < trackCount; trackNo++) {
                MediaFormat trackFormat = extractor.getTrackFormat(trackNo);
                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(trackNo);
                    inputFormat = trackFormat;
                    break;
                }
            }
            // No audio track found.
            if (inputFormat == null) {
                Logger.warn("not a valid file with audio track..");
                return result;
            }

            AudioInfo audioInfo = new AudioInfo();
            audioInfo.sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            audioInfo.channelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            audioInfo.path = path;
            result = audioInfo;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return result;
    }

    /**
     * Writes each 16-bit sample twice in a row, so bytes b0 b1 become b0 b1 b0 b1; for interleaved
     * PCM this gives two identical channels. Even i copies the pair starting at i and odd i copies
     * the pair ending at i, so length is expected to be even. offset sets where the loop starts
     * and also indexes the output.
     */
    private static byte[] interleaveBytes(byte[] a, int offset, int length) {
        byte[] destBuffer = new byte[length * 2];
        for (int i = offset; i < length; i++) {
            if (i % 2 == 0) {
                destBuffer[i * 2] = a[i];
                destBuffer[i * 2 + 1] = a[i + 1];
            } else {
                destBuffer[i * 2] = a[i - 1];
                destBuffer[i * 2 + 1] = a[i];
            }
        }
        return destBuffer;
    }

    /**
     * Repeats every single byte, so b0 b1 become b0 b0 b1 b1; unlike interleaveBytes, it doubles
     * single bytes, not 2-byte samples.
     */
    private static byte[] duplicateBytes(byte[] a, int offset, int length) {
        byte[] destBuffer = new byte[length * 2];
        for (int i = offset; i < length; i++) {
            destBuffer[i * 2] = a[i];
            destBuffer[i * 2 + 1] = a[i];
        }
        return destBuffer;
    }
}
