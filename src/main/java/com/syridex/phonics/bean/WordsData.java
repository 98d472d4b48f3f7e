/*
 * Gson model of a unit's word-list response: the words, the letters with their media names and
 * frame counts, and the base locations for audio and images.
 */
package com.syridex.phonics.bean;

import com.google.gson.annotations.SerializedName;
import com.syridex.mark.UnMix;

import java.util.List;

public class WordsData implements UnMix {
    public static class Word implements UnMix {
        public int id;
        public String name;
        public String image;
        public String audio;
        public int[] abcs;
    }

    public static class Letter implements UnMix {
        public int id;
        public String name;
        @SerializedName("image_name") // 图片名
        public String imageName;
        @SerializedName("audio_name") // 发音
        public String audioName;
        @SerializedName("long_audio_name") // 长音
        public String longAudioName;
        @SerializedName("frame_len") // 帧数
        public int frameLen;
    }

    public List<Word> words;
    public List<Letter> abcs;
    @SerializedName("audioBase")
    public String audioBase;
    /**
     * WordListLoader.letterImageUrl joins this with a letter's imageName and a .png suffix to
     * build the remote image address.
     */
    @SerializedName("image_base")
    public String imageBase;
}
