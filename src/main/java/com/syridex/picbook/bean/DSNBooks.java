/*
 * Plain data holder for a book list: p, a has_more flag, and DSNBook entries with id, title,
 * down_url, file_md5 and pic strings.
 */
package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class DSNBooks implements UnMix{
    public int p;
    public boolean has_more;
    public ArrayList<DSNBook> books;

    public static class DSNBook implements UnMix{
        public int id;
        public String title;
        public String down_url;
        public String file_md5;
        public String pic;
    }
}
