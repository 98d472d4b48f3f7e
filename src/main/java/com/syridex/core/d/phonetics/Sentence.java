/*
 * Data holder for one evaluated sentence: text, score, timing, start frame and the Word entries it
 * contains.
 */
package com.syridex.core.d.phonetics;

import java.util.ArrayList;

/**
 * 评测使用的句子实体类
 */
public class Sentence {

    public String text;
    public float score;
    public int index;
    public int totalWords;
    public int startTime;
    public int endTime;
    public int startFrame;
    public ArrayList<Word> words;

}
