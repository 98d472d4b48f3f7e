/*
 * Mixes PCM audio: a base recording is copied byte by byte to an output file, and inside each
 * clip's time window its bytes are averaged with the clip's bytes, one 16-bit little-endian sample
 * at a time. create builds the concrete mixer and sets sizePerMs, which mix uses to turn clip
 * milliseconds into byte offsets, so create must come before mix. mix walks the clips in list
 * order with one running output position. It hands every written chunk to an optional MixListener,
 * then reports completion or an error.
 */
package com.syridex.dubbing.audio;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public abstract class AudioMixer {

    /**
     * When true, log writes a debug message for every phase of mix; when false those messages are
     * dropped.
     */
    private static final boolean DEBUG = true;

    /**
     * Buffer size used for reading and writing files
     */
    private static final int BUFFER_LENGTH = 1024;

    /**
     * Bytes of PCM per millisecond, set by create; mix multiplies clip start and end times by it
     * to get byte positions in the base stream.
     */
    protected double sizePerMs;
    /**
     * Optional callback; mix checks it for null before every call, so an unset listener just skips
     * notification.
     */
    private MixListener listener;

    /**
     * The mixer that create returns: it averages same-length 16-bit little-endian frames sample by
     * sample.
     */
    private static class AveragingMixer extends AudioMixer {

        /**
         * Returns null for null or empty input or for frames of unequal length, and the frame
         * itself when there is only one. Otherwise it returns frames[0] overwritten with the
         * averages. Samples are summed in an int, so full-scale values cannot overflow before the
         * division. Integer division truncates toward zero, so 1000 and -2001 give -1001 / 2 =
         * -500. An odd trailing byte belongs to no sample and keeps its value in frames[0].
         */
        @Override
        byte[] mixFrames(byte[][] frames) {
            if (frames == null || frames.length == 0) {
                return null;
            }
            byte[] data_1 = frames[0];
            if (frames.length == 1) {
                return data_1;
            }
            final int column = data_1.length;
            for (int i = 0; i < frames.length; i++) {
                if (frames[i].length != column) {
                    Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                    return null;
                }
            }
            int audioCount = frames.length;
            short[][] result = new short[audioCount][column / 2];
            for (int j = 0; j < audioCount; j++) {
                for (int exchan = 0; exchan < column / 2; exchan++) {
                    // Builds a signed sample from the low byte, then the high byte; masking with
                    // 0xff stops the low byte from sign-extending, and the short cast restores the
                    // sign from the high byte.
                    short temp = (short) ((frames[j][exchan * 2] & 0xff) | (frames[j][exchan * 2 + 1] & 0xff) << 8);
                    result[j][exchan] = temp;
                }
            }

            short[] useableResult = new short[column / 2];
            for (int l = 0; l < column / 2; l++) {
                int value = 0;
                for (int j = 0; j < audioCount; j++) {
                    value += result[j][l];
                }
                useableResult[l] = (short) (value / audioCount);
            }
            // Writes each average back into the first frame in the same little-endian order, so
            // the caller's array is changed in place.
            for (int i = 0; i < column / 2; i++) {
                data_1[i * 2] = (byte) (useableResult[i] & 0xff);
                data_1[i * 2 + 1] = (byte) ((useableResult[i] & 0xff00) >> 8);
            }
            return data_1;
        }
    }

    /**
     * Combines equal-length byte frames into one; mix passes the base chunk first and the clip
     * chunk second, and writes whatever non-null array comes back.
     */
    abstract byte[] mixFrames(byte[][] frames);

    private static void log(String message) {
        if (DEBUG) {
            Log.d("123", message);
        }
    }

    /**
     * Always returns an averaging mixer; the three arguments only shape sizePerMs, which mix
     * depends on.
     */
    public static AudioMixer create(int sampleRate, int bitRate, int audioChannel) {
        AudioMixer pcmMixer = null;
        pcmMixer = new AveragingMixer();

        // For example, create(16000, 16000, 1) gives 16 * 16 * 1 / 8 = 32 bytes per millisecond.
        pcmMixer.sizePerMs = (sampleRate / 1e3) * (bitRate / 1e3) * audioChannel / 8.0;
        log("pcmMixer.size_per_ms = "  + pcmMixer.sizePerMs + ", sampleRate = " + sampleRate
                + ", bitRate = " + bitRate + ", audioChannel = " + audioChannel);

        return pcmMixer;
    }

    public void setListener(MixListener listener) {
        this.listener = listener;
    }

    /**
     * 录制的音频和MixAudioFiles音频合并
     */
    public int mix(String pcmOneFilePath, List<MixAudioFile> mixAudioFiles, String pcmFilePath) {
        // Returns SUCCESS or FAILURE. The base file and the output are opened first, then each
        // clip in turn. Each clip stream is kept in fisArr so that finally can close every stream
        // that was opened.
        int result = AudioMixer.SUCCESS;
        FileInputStream fis = null;
        FileInputStream[] fisArr = new FileInputStream[mixAudioFiles.size()];
        FileOutputStream out = null;
        try {
            byte[] buffer = new byte[BUFFER_LENGTH];
            byte[] userBuffer = new byte[BUFFER_LENGTH];
            byte[] bufferSrc = new byte[BUFFER_LENGTH];
            byte[][] bMulRoadAudioes = new byte[2][];
            fis = new FileInputStream(new File(pcmOneFilePath));
            out = new FileOutputStream(new File(pcmFilePath));
            boolean srcToEnd = false;

            int curSize = 0;
            for (int i = 0; i < mixAudioFiles.size(); i++) {
                MixAudioFile mixAudioFile = mixAudioFiles.get(i);
                fisArr[i] = new FileInputStream(new File(mixAudioFile.path));

                // Byte offset in the base stream where the clip begins; the (int) cast drops any
                // fractional byte.
                int startPostion = (int) (sizePerMs * mixAudioFile.startTime);
                // Round down to a multiple of 4 bytes so copy and mix boundaries fall on whole
                // samples. At 32 bytes/ms, 101 ms gives 3232.
                startPostion = startPostion - (startPostion % 4);
                // Byte offset where mixing stops; a clip shorter than this window ends mixing
                // early when its own stream runs out.
                int endPosition = (int) (sizePerMs * mixAudioFile.endTime);
                endPosition = endPosition - (endPosition % 4);

                log("handle mixAudioFile " + mixAudioFile.path + ", startPostion = " + startPostion
                        + ", endPosition = " + endPosition + ", curSize = " + curSize);

                //空白阶段
                log("空白部分 start curSize = " + curSize + ", startPostion = " + startPostion);
                int needReadLength = 0;
                // Copies base bytes unchanged up to the clip start, at most BUFFER_LENGTH per
                // read: with start 3232 and curSize 0 it reads 1024, 1024, 1024, then 160. If an
                // earlier clip already moved curSize past this start, nothing is copied. A short
                // read or end of file counts as the end of the base and stops all clip processing.
                while (curSize < startPostion) {
                    if (startPostion - curSize < BUFFER_LENGTH) {
                        needReadLength = startPostion - curSize;
                        log("startPostion - curSize = " + (startPostion - curSize) + " < BUFFER_LENGTH, curSize = " + curSize);
                    } else {
                        needReadLength = BUFFER_LENGTH;
                    }

                    int srcReadLen = fis.read(buffer, 0, needReadLength);
                    if (srcReadLen == -1) {
                        srcToEnd = true;
                        break;
                    } else if (srcReadLen < needReadLength) {
                        srcToEnd = true;
                    }
                    out.write(buffer, 0, srcReadLen);
                    out.flush();
                    if (listener != null) {
                        listener.onData(buffer, 0, srcReadLen);
                    }
                    curSize += srcReadLen;
                    if (srcToEnd) {
                        break;
                    }
                }
                log("空白部分 end   curSize = " + curSize + ", startPostion = " + startPostion + ", srcToEnd = " + srcToEnd);
                if (srcToEnd) {
                    break;
                }

                //用户录音
                log("混合部分 start curSize = " + curSize + ", endPosition = " + endPosition);
                // Mixes the window chunk by chunk. The clip read (up to 1024 bytes) sets the chunk
                // size, and the last chunk is cut to end exactly at endPosition. The same number
                // of base bytes is then read, so both chunks have equal length for mixFrames. Clip
                // bytes beyond endPosition are read but not used. For example, curSize 3072,
                // endPosition 3200 and a 1024-byte clip read give needReadLength 128.
                while (curSize < endPosition) {
                    int userReadLen = fisArr[i].read(userBuffer, 0, BUFFER_LENGTH);
                    if (userReadLen == -1) { //用户读音到头了，于是
                        log("curSize = " + curSize + ", userReadLen = " + userReadLen + ", 用户读音读到头了 userReadLen == -1");
                        // The clip ran out before endPosition; the rest of the window keeps the
                        // base audio, copied by the next clip's gap phase or by the final copy.
                        break;
                    } else if (curSize + userReadLen > endPosition) {
                        log("curSize = " + curSize + ", userReadLen = " + userReadLen + ", 用户读音读到头了 curSize + userReadLen > endPosition");
                        needReadLength = endPosition - curSize;
                    } else {
                        needReadLength = userReadLen;
                    }
                    int srcReadLen = fis.read(bufferSrc, 0, needReadLength);
                    if (srcReadLen == -1) {
                        log("curSize = " + curSize + ", userReadLen = " + userReadLen + ", srcReadLen = " + srcReadLen + ", 源读音到头了");
                        srcToEnd = true;
                        break;
                    } else if (srcReadLen < needReadLength) {
                        log("curSize = " + curSize + ", userReadLen = " + userReadLen + ", needReadLength = " + needReadLength + ", srcReadLen < needReadLength 源读音到头了");
                        srcToEnd = true;
                    }
                    // Both copies are cut to srcReadLen, so a short base read also shortens the
                    // clip chunk and the lengths stay equal; mixFrames then writes into the first
                    // copy and leaves bufferSrc unchanged.
                    bMulRoadAudioes[0] = Arrays.copyOfRange(bufferSrc, 0, srcReadLen);
                    bMulRoadAudioes[1] = Arrays.copyOfRange(userBuffer, 0, srcReadLen);
                    byte[] bMix = mixFrames(bMulRoadAudioes);
                    if (bMix != null) {
                        out.write(bMix, 0, bMix.length);
                        out.flush();
                        if (listener != null) {
                            listener.onData(bMix, 0, bMix.length);
                        }
                    }
                    curSize += srcReadLen;
                    if (srcToEnd) {
                        break;
                    }
                }
                log("混合部分 end   curSize = " + curSize + ", endPosition = " + endPosition + ", srcToEnd = " + srcToEnd);
                if (srcToEnd) {
                    break;
                }
            }

            //读取剩余的部分
            log("读取剩余的部分 start curSize = " + curSize);
            int readLen = 0;
            // Copies whatever is left of the base after the last clip, or all of it when the list
            // is empty, then reports completion.
            while ((readLen = fis.read(buffer, 0, buffer.length)) != -1) {
                curSize += readLen;
                out.write(buffer, 0, readLen);
                out.flush();
                if (listener != null) {
                    listener.onData(buffer, 0, readLen);
                }
            }
            log("读取剩余的部分 end   curSize = " + curSize);

            if (listener != null) {
                listener.onComplete();
            }
        } catch (IOException e) {
            // Any read, write or onData failure ends up here: output already written stays in the
            // file, and the listener gets onError with FAILURE instead of onComplete.
            e.printStackTrace();
            result = AudioMixer.FAILURE;
            if (listener != null) {
                listener.onError(AudioMixer.FAILURE);
            }
        } finally {
            // Closes the output, then the base and each clip stream opened so far; a close failure
            // is only printed and leaves result as it was.
            try {
                if (out != null) {
                    out.close();
                }
                if (fis != null) {
                    fis.close();
                }
                for (FileInputStream fileInputStream : fisArr) {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Return codes of mix; FAILURE is also the code passed to MixListener.onError.
     */
    public static final int FAILURE = -1;
    public static final int SUCCESS = 0;

    public static class MixException extends IOException {
        private static final long serialVersionUID = -1344782236320621800L;

        public MixException(String message) {
            super(message);
        }
    }

    /**
     * mix calls these methods on its own thread while it runs.
     */
    public interface MixListener {

        /**
         * Called with each chunk just written to the output, in output order; buffer is reused for
         * the next read, so copy any bytes you keep. An IOException thrown here stops mix with
         * FAILURE.
         */
        void onData(byte[] buffer, int offset, int len) throws IOException;

        void onError(int errorCode);

        void onComplete();
    }
}
