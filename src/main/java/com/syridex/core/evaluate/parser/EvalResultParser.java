/*
 * Turns an evaluation XML string into a SentenceResult by streaming it with a pull parser and
 * building a tree of sentences, words, syllables and phonemes. Each start tag is matched by name.
 * The latest sentence, word and syllable are kept in locals so that children attach to their most
 * recent parent. Missing attributes read as 0 through intAttr and floatAttr. Any exception stops
 * parsing, sets errorCode to -1 and returns what was built so far.
 */
package com.syridex.core.evaluate.parser;

import android.util.Xml;

import com.syridex.core.d.phonetics.Phoneme;
import com.syridex.core.d.phonetics.Sentence;
import com.syridex.core.d.phonetics.Syllable;
import com.syridex.core.d.phonetics.Word;
import com.syridex.core.d.result.EvalResult;
import com.syridex.core.d.result.SentenceResult;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads a speech evaluation (ISE) XML result: xml_result / read_sentence(lan) / rec_paper /
 * read_chapter(total_score, except_info, is_rejected, content, time_len) / sentence / word / syll /
 * phone. Silence and noise words (sil, silv, fil) are left out, so the words of a sentence follow
 * the words of the text.
 */
public class EvalResultParser {

    public EvalResult parse(String xml) {
        SentenceResult result = new SentenceResult();
        result.sentences = new ArrayList<>();
        // These track the latest element opened and are never reset at end tags, so each child
        // attaches to the last parent seen before it.
        Sentence sentence = null;
        Word word = null;
        Syllable syllable = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // Any read_* element may carry these attributes. Later elements overwrite earlier
                // values, so the last one with total_score decides the result fields.
                if (tag.startsWith("read_")) {
                    if (parser.getAttributeValue(null, "lan") != null) {
                        result.language = parser.getAttributeValue(null, "lan");
                    }
                    if (parser.getAttributeValue(null, "total_score") != null) {
                        result.score = floatAttr(parser, "total_score");
                        result.comment = parser.getAttributeValue(null, "content");
                        result.exceptInfo = parser.getAttributeValue(null, "except_info");
                        // Only the exact string "true" counts as rejected; any other value, or no
                        // value, gives false.
                        result.garbled = "true".equals(parser.getAttributeValue(null, "is_rejected"));
                        result.duration = intAttr(parser, "time_len");
                    }
                } else if ("sentence".equals(tag)) {
                    sentence = new Sentence();
                    sentence.text = parser.getAttributeValue(null, "content");
                    // intAttr goes through float, so "2" and "2.0" both give 2.
                    sentence.index = intAttr(parser, "index");
                    sentence.score = floatAttr(parser, "total_score");
                    sentence.totalWords = intAttr(parser, "word_count");
                    sentence.startFrame = intAttr(parser, "beg_pos");
                    sentence.endTime = intAttr(parser, "end_pos");
                    sentence.words = new ArrayList<>();
                    result.sentences.add(sentence);
                } else if ("word".equals(tag) && sentence != null) {
                    word = new Word();
                    word.text = parser.getAttributeValue(null, "content");
                    word.index = intAttr(parser, "global_index");
                    word.score = floatAttr(parser, "total_score");
                    word.type = intAttr(parser, "dp_message");
                    word.phoneticText = parser.getAttributeValue(null, "symbol");
                    word.startFrame = intAttr(parser, "beg_pos");
                    word.endTime = intAttr(parser, "end_pos");
                    word.syllables = new ArrayList<>();
                    // A skipped silence word still becomes the current word, so its syllables and
                    // phonemes land in that detached word rather than in the previous one.
                    if (!"sil".equals(word.text) && !"silv".equals(word.text) && !"fil".equals(word.text)) {
                        sentence.words.add(word);
                    }
                } else if ("syll".equals(tag) && word != null) {
                    syllable = new Syllable();
                    syllable.text = parser.getAttributeValue(null, "content");
                    syllable.stress = intAttr(parser, "syll_accent");
                    syllable.phonetic = parser.getAttributeValue(null, "symbol");
                    syllable.startFrame = intAttr(parser, "beg_pos");
                    syllable.endFrame = intAttr(parser, "end_pos");
                    syllable.phonemes = new ArrayList<>();
                    word.syllables.add(syllable);
                } else if ("phone".equals(tag) && syllable != null) {
                    Phoneme phoneme = new Phoneme();
                    phoneme.phone = parser.getAttributeValue(null, "content");
                    phoneme.label = intAttr(parser, "dp_message");
                    phoneme.startFrame = intAttr(parser, "beg_pos");
                    phoneme.endFrame = intAttr(parser, "end_pos");
                    syllable.phonemes.add(phoneme);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Callers still receive the sentences parsed before the failure.
            result.errorCode = -1;
        }
        return result;
    }

    /**
     * Parses as float and truncates toward zero, so "3.7" gives 3 and "-1.5" gives -1. A
     * non-numeric value throws NumberFormatException, which parse catches.
     */
    private static int intAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : (int) Float.parseFloat(value);
    }

    private static float floatAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Float.parseFloat(value);
    }
}
