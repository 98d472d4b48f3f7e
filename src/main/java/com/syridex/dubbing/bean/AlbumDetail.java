/*
 * Plain data holder pairing one Album record with a list of Video records. Every field is public
 * and mutable, and neither nested class carries logic, so whatever fills them sets the fields
 * directly.
 */
package com.syridex.dubbing.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class AlbumDetail implements UnMix {

    public Album album;
    public ArrayList<Video> video;


    public static class Album implements UnMix {

        public int id;
        public String title;
        public String pic;
        public String desc;
        public int views;
        public int video_count;
    }

    public static class Video implements UnMix {

        public int id;
        public String title;
        public String pic;
        public String desc;
        public String video;
        public String video_srt;
        public String audio;
        public int views;
        public String difficulty;
        public int shows;
        public String subtitle;
    }
}
