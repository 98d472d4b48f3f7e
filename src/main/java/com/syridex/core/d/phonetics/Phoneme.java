/*
 * Holds one scored phone with its stress, label code and frame span, and converts phone codes to
 * phonetic symbols through the static PHONEMES table, which is built once when the class loads.
 * The instance method getPhonetic and the static toPhonetic both go through that same table.
 * Syllable.getPhonetic calls toPhonetic for each space-separated token of its text.
 */
package com.syridex.core.d.phonetics;

import java.util.HashMap;

/**
 * 评测使用的音素实体类
 */
public class Phoneme {

    /**
     * Keys are lower-case codes of one or two letters. Many single-letter consonants map to the
     * identical string ("d" to "d"), so for them the lookup gives the same text that the fallback
     * in toPhonetic would.
     */
    public static HashMap<String, String> PHONEMES;

    static {
    	// Filled in the static block, so the table is complete before any method of the class can
    	// read it.
    	PHONEMES = new HashMap<String, String>();
    	// 元音
    	PHONEMES.put("aa", "ɑ:");//bark/bɑ:k/
    	PHONEMES.put("oo", "ɔ");
    	PHONEMES.put("ae", "æ");
    	PHONEMES.put("ah", "ʌ");
    	PHONEMES.put("ao", "ɔ:");//ball/bɔ:l/
    	PHONEMES.put("aw", "aʊ");
    	PHONEMES.put("ax", "ə");
    	PHONEMES.put("ay", "aɪ");
    	PHONEMES.put("eh", "e");
    	PHONEMES.put("er", "ə:");//bird/bə:d/
    	PHONEMES.put("ey", "eɪ");
    	PHONEMES.put("ih", "ɪ");
    	PHONEMES.put("iy", "i:");
    	PHONEMES.put("ow", "əʊ");
    	PHONEMES.put("oy", "ɔɪ");
    	PHONEMES.put("uh", "ʊ");
    	PHONEMES.put("uw", "ʊ:");
    	// 辅音
    	PHONEMES.put("ch", "tʃ");//change/tʃeɪndʒ/
    	PHONEMES.put("dh", "ð");//the/ði/
    	PHONEMES.put("hh", "h");
    	PHONEMES.put("jh", "dʒ");//project/prɒdʒɛkt,-dʒɪk-/
    	PHONEMES.put("ng", "ŋ");//sing/síŋ/
    	PHONEMES.put("sh", "ʃ");
    	PHONEMES.put("th", "θ");
    	PHONEMES.put("zh", "ʒ");
    	PHONEMES.put("y", "j");
    	// 辅音
    	PHONEMES.put("d", "d");//duck/dʌk/
    	PHONEMES.put("k", "k");
    	PHONEMES.put("l", "l");
    	PHONEMES.put("m", "m");//man/mæn/
    	PHONEMES.put("n", "n");
    	PHONEMES.put("b", "b");
    	PHONEMES.put("f", "f");//fall/fɔ:l/
    	PHONEMES.put("g", "g");//golf/gɒlf/
    	PHONEMES.put("p", "p");
    	PHONEMES.put("r", "r");
    	PHONEMES.put("s", "s");
    	PHONEMES.put("t", "t");
    	PHONEMES.put("v", "v");
    	PHONEMES.put("w", "w");
    	PHONEMES.put("z", "z");
    	//双元音
    	PHONEMES.put("ar", "eə");
    	PHONEMES.put("ir", "iə");
    	PHONEMES.put("ur", "ʊə");
    	//辅元音
    	PHONEMES.put("tr", "tr");
    	PHONEMES.put("dr", "dr");
    	PHONEMES.put("ts", "ts");
    	PHONEMES.put("dz", "dz");
    }
    
    /**
     * phone is the key looked up in PHONEMES, and startFrame and endFrame mark the span of frames
     * it covers.
     */
    public String phone;
    public int stress;
    public int label;
    public int startFrame;
    public int endFrame;
	
    /**
     * Delegates to toPhonetic with this instance's phone. For example, phone "sh" gives "ʃ".
     */
    public String getPhonetic() {
		return toPhonetic(phone);
	}
	

	/**
	 * Returns the table entry, or the code unchanged when there is none, so "xx" stays "xx". A
	 * null phone yields null because the map holds no null key.
	 */
	public static String toPhonetic(String phone) {
		String phonetic = PHONEMES.get(phone);
		return phonetic == null ? phone : phonetic;
	}
}
