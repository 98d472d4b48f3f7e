/*
 * Builds an image pager from the picture book in folderPath and plays the current page's sound
 * whenever the pager shows a page. createAdapter lists pages/, sorts the names, and for each image
 * uses findFile to look up the file with the same base name in audio/ and in subtitles/. This
 * produces three lists indexed by page, and a missing file is an empty string. onPageShown passes
 * the pager index straight to the adapter, so that index must match the position in these lists.
 */
package com.mellerix.reader;

import com.mellerix.reader.adapter.ImagePageAdapter;
import com.mellerix.reader.base.PlayablePagerAdapter;
import com.mellerix.reader.base.ReaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reader of an unpacked picture book: the images in pages/ in name order, each with the file of
 * the same base name in audio/ (its sound) and in subtitles/ (an image over the page), both
 * optional.
 */
public class LisbonLabsDisplayActivity extends ReaderActivity {

    /**
     * A folder without page images gives null, and the reader closes.
     */
    @Override
    protected PlayablePagerAdapter createAdapter() {
        String[] names = new File(folderPath, "pages").list();
        if (names == null || names.length == 0) {
            return null;
        }
        // The sort is by character, so "10.jpg" comes before "2.jpg". Pages keep their intended
        // order only when the names are zero-padded, such as "02.jpg".
        Arrays.sort(names);
        ArrayList<String> images = new ArrayList<>();
        String[] audios = new String[names.length];
        String[] subtitles = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            images.add(folderPath + "/pages/" + names[i]);
            int dot = names[i].lastIndexOf('.');
            // The base name is the name before its last dot, so "p01.cover.jpg" gives "p01.cover".
            // A name with no dot, or with a dot only at the start (dot <= 0), is kept whole.
            String base = dot > 0 ? names[i].substring(0, dot) : names[i];
            audios[i] = findFile("audio", base);
            subtitles[i] = findFile("subtitles", base);
        }
        return new ImagePageAdapter(this, completionListener, images, audios, subtitles);
    }

    /**
     * Lists dir again on every call and returns the path of the first entry whose name is base
     * plus a dot. If several entries match, File.list order picks the winner.
     */
    private String findFile(String dir, String base) {
        String[] names = new File(folderPath, dir).list();
        if (names != null) {
            for (String name : names) {
                // The dot after base stops "p1" from matching "p10.mp3". It still lets "p1.mp3"
                // and "p1.ogg" both match.
                if (name.startsWith(base + ".")) {
                    return folderPath + "/" + dir + "/" + name;
                }
            }
        }
        // An empty string, not null, marks a folder that is missing or a page that has no such
        // file.
        return "";
    }

    /**
     * Plays the sound of the page now on screen. The same index chooses the entry in the audio and
     * subtitle lists built in createAdapter.
     */
    @Override
    protected void onPageShown() {
        ((ImagePageAdapter) adapter).playAudio(pager.getCurrentItem());
    }
}
