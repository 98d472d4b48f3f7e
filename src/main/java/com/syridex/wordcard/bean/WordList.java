/*
 * Nested data holders for a word list. Each word has audio and image strings, English and Chinese
 * names, book and chapter ids kept as strings, and a quiz made of a question image or word plus a
 * list of text options. None of these classes declares a constructor, so their fields are filled
 * one by one.
 */
package com.syridex.wordcard.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class WordList implements UnMix {

    public List<Word> words;

    public static class Word implements UnMix {
        public int id;
        public String audio;
        public String image;
        public String name_en;
        public String name_cn;
        public String book_id;
        public String chapter_id;
        public Quiz quiz;

        public static class Quiz implements UnMix{
            public String question_img;
            public String question_word;
            public List<Option> options;

            public static class Option implements UnMix {
                public String text;
                public boolean is_answer;
            }
        }
    }
}
