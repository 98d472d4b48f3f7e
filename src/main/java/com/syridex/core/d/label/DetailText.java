/*
 * Turns parsed evaluation sentences into readable text by walking every sentence and word and
 * appending one line per word. Each line starts with a newline, so a non-empty result begins with
 * one, and null input gives an empty string. The reading label comes from LabelTexts.getCodeLabel
 * applied to the word's type code.
 */
package com.syridex.core.d.label;

import com.syridex.core.d.phonetics.Sentence;
import com.syridex.core.d.phonetics.Syllable;
import com.syridex.core.d.phonetics.Word;

import java.util.ArrayList;

/**
 * Text of the per-word details of an evaluation result, one line per word.
 */
public class DetailText {

    /**
     * Each word with its syllables and their reading label, e.g. "\n词语[你好] ni3 hao3 朗读：正常".
     */
    public static String formatChineseDetails(ArrayList<Sentence> sentences) {
        StringBuilder buf = new StringBuilder();
        if (sentences == null) return buf.toString();
        for (Sentence sentence : sentences) {
            for (Word word : sentence.words) {
                buf.append("\n词语[").append(word.text).append("]");
                // A word without syllables still gets its line, just with no phonetics.
                if (word.syllables != null) {
                    for (Syllable syllable : word.syllables) {
                        buf.append(" ").append(syllable.phonetic);
                    }
                }
                buf.append(" 朗读：").append(LabelTexts.getCodeLabel(word.type));
            }
        }
        return buf.toString();
    }

    /**
     * Each word with its score and reading label, e.g. "\n单词[hello] 朗读：正常 得分：4.2".
     */
    public static String formatEnglishDetails(ArrayList<Sentence> sentences) {
        StringBuilder buf = new StringBuilder();
        if (sentences == null) return buf.toString();
        for (Sentence sentence : sentences) {
            for (Word word : sentence.words) {
                buf.append("\n单词[").append(word.text).append("] 朗读：")
                        .append(LabelTexts.getCodeLabel(word.type))
                        .append(" 得分：").append(word.score);
            }
        }
        return buf.toString();
    }
}
