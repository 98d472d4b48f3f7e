/*
 * Data holder for one evaluated word: text, score, stress, timing, a type code and its Syllable
 * entries.
 */
package com.syridex.core.d.phonetics;

import java.util.ArrayList;

/**
 * 评测使用的单词实体类
 */
public class Word {

    public String text;
    public int index;
    public int stress;
    public String phoneticText;
    public float score;
    public int startTime;
    public int endTime;
    public int startFrame;
    public int type;
    public ArrayList<Syllable> syllables;
}
