package com.syridex.dubbing.audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The mix the dubbing screen publishes: each line's recording averaged into the course audio at the line's time. */
@RunWith(RobolectricTestRunner.class)
public class AudioMixerTest {

    /**
     * Size is ms * 16 samples * 2 channels * 2 bytes, so 500 ms is 32000 bytes; the file is named
     * in the cache dir and its path is returned.
     */
    private static String pcm(String name, int ms, short value) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(ms * 16 * 2 * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            buffer.putShort(value);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), buffer.array());
        return file.getPath();
    }

    private static MixAudioFile line(String path, int start, int end) {
        MixAudioFile line = new MixAudioFile();
        line.path = path;
        line.startTime = start;
        line.endTime = end;
        return line;
    }

    @Test
    public void eachRecordingLandsAtItsLinesTimeInTheCourseAudio() throws IOException {
        // 16 kHz stereo, as the course audio decodes: 64 bytes a millisecond.
        String course = pcm("course", 2000, (short) 1000);
        // The output file sits beside the course file.
        String out = course + "mix";
        int result = AudioMixer.create(16000, 16000, 2).mix(course, Arrays.asList(
                line(pcm("line0", 500, (short) 3000), 250, 750),
                line(pcm("line1", 500, (short) -1000), 1000, 1500)), out);
        assertEquals(AudioMixer.SUCCESS, result);

        ByteBuffer mixed = ByteBuffer.wrap(Files.readAllBytes(new File(out).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The output length equals the course length: 2000 ms * 64 bytes = 128000.
        assertEquals(2000 * 64, mixed.limit());
        int[][] expected = {{0, 1000}, {249, 1000}, {250, 2000}, {749, 2000}, {750, 1000}, {999, 1000},
                {1000, 0}, {1499, 0}, {1500, 1000}, {1999, 1000}};
        for (int[] at : expected) {
            // Each checked millisecond is read at its first short and at offset 62, its last
            // short, so the whole millisecond lies inside or outside a window; 250 in and 750 out
            // show that a window includes its start and excludes its end.
            assertEquals("at " + at[0] + " ms", at[1], mixed.getShort(at[0] * 64));
            assertEquals("at " + at[0] + " ms, end", at[1], mixed.getShort(at[0] * 64 + 62));
        }
    }
}
