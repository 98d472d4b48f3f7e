/*
 * Plain holder for one page of Album summaries plus the next and has_more fields. Its nested Album
 * is a separate, smaller type than AlbumDetail.Album.
 */
package com.syridex.dubbing.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class AlbumList implements UnMix {

    public int next;
    public boolean has_more;
    public ArrayList<Album> album;

    public static class Album implements UnMix {

        public int id;
        public String title;
        public String pic;
        public int views;
        public int video_count;
    }
}
