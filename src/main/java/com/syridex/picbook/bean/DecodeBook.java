/*
 * Nested data tree for a decoded book. Book-level fields sit above a list of Pages, each Page
 * holds Sections with audio and text, each Section holds Phrases, and each Phrase holds Words.
 * Word is the only nested type here that does not implement UnMix.
 */
package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/**
 * ============================================================
 * Description : 已解码过的书籍信息
 */
public class DecodeBook implements UnMix {

    public String author;
    public String book_uid;
    public String cover;
    public String hash;
    public String level;
    public ArrayList<Page> pages;
    public String source;
    public String title;
    public int total_pages;
    public int total_seconds;
    public int total_words;

    public static class Page implements UnMix {
        public String book_page_id;
        public int height;
        public String page_image;
        public int page_number;
        public ArrayList<Section> sections;
        public int width;

        public static class Section implements UnMix {
            public ArrayList<int[]> audio_spot;
            public ArrayList<Phrase> phrases;
            public String section_audio;
            public String text;
            public boolean text_in_image;

            public static class Phrase implements UnMix {

                public ArrayList<Word> words;

                public static class Word {
                    /**
                     * Word carries timing (beginTime, endTime), placement (left, top, width), its
                     * text and phonetic, and index and order values; no height is kept.
                     */
                    public int beginTime;
                    public int endTime;
                    public int wordIndex;
                    public String phonetic;
                    public int left;
                    public int top;
                    public int width;
                    public String wordText;
                    public int wordOrder;
                }
            }
        }
    }
}
