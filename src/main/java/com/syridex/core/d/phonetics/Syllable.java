/*
 * Holds one syllable with its phonemes and frame span, and builds its phonetic string from its
 * text.
 */
package com.syridex.core.d.phonetics;

import java.util.ArrayList;

/**
 * 评测使用的音节实体类
 */
public class Syllable {

    public String text;
    public int stress;
    public int index;
    public int startFrame;
    public int endFrame;
    public ArrayList<Phoneme> phonemes;
    public String phonetic;
    
    public String getPhonetic() {
		String phonetic = "";
		// Splits text on single spaces and joins the converted tokens with no separator. For
		// example, "sh iy" gives "ʃi:". A null text throws.
		String[] array = text.split(" ");
		for (int i = 0; i < array.length; i++) {
			phonetic += Phoneme.toPhonetic(array[i]);
		}
		return phonetic;
	}
}
