/*
 * Writes a two-entry SRT file in UTF-8, then reads it through DubbingUtils.readFileText and
 * SubtitleParser.parse, checking each entry's times in milliseconds, the duration string and both
 * text lines.
 */
package com.syridex.dubbing.subtitle;

import com.syridex.dubbing.util.DubbingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A clip's subtitle file as the dubbing screen reads it: each line's times and its two languages. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleParserTest {

    @Test
    public void readsEachLinesTimesAndBothLanguages() throws Exception {
        File srt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "srt");
        Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:02,500\nHello, I am Tom.\n你好，我是汤姆。\n\n"
                + "2\n01:01:02,050 --> 01:01:04,000\nNice to meet you.\n\n").getBytes(StandardCharsets.UTF_8));

        List<Subtitle> lines = SubtitleParser.parse(DubbingUtils.readFileText(srt.getPath(), true));
        assertEquals(2, lines.size());
        assertEquals(1000, lines.get(0).startTime);
        assertEquals(2500, lines.get(0).endTime);
        // End minus start is 2500 - 1000 = 1500 ms, shown as "1.5s".
        assertEquals("1.5s", lines.get(0).duration);
        assertEquals("Hello, I am Tom.", lines.get(0).text);
        assertEquals("你好，我是汤姆。", lines.get(0).secondText);
        // 01:01:02,050 is 3600000 + 60000 + 2000 + 50 = 3662050 ms, so hours count too.
        assertEquals(3662050, lines.get(1).startTime);
        assertEquals(3664000, lines.get(1).endTime);
        assertEquals("Nice to meet you.", lines.get(1).text);
        // An entry with a single text line gets an empty secondText, not null.
        assertEquals("", lines.get(1).secondText);
    }
}
