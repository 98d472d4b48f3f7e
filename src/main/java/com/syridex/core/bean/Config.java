/*
 * Collects settings values in one object: a list of Avatar entries with id, price and url, a Doc
 * of display strings, starting star and diamond counts, and a guest_free_play count. It also holds
 * a list of interactive_text strings, a voice_engine name and a list of DSNBookDownloadUrl
 * entries. All fields are public and mutable, and Config, Avatar and Doc each carry the UnMix
 * marker.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;
import java.util.List;

public class Config implements UnMix {
    public ArrayList<Avatar> avatars;

    public Doc doc;

    public int init_stars;
    public int init_diamonds;

    public int guest_free_play;

    public ArrayList<String> interactive_text;

    @Override
    public String toString() {
        // Prints only doc and avatars. The counters, the text list, voice_engine and the download
        // list never appear in this string.
        return "Config{" +
                "doc=" + doc +
                ", avatars=" + avatars +
                '}';
    }

    public static class Avatar implements UnMix {

        public int id;
        public int price;
        public String url;

        @Override
        public String toString() {
            return "Avatar{" +
                    "id=" + id +
                    ", price=" + price +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static class Doc implements UnMix {

        public String talk_doublecheck_pic;
        public String notice1;
        public String notice2;
        public String notice3;

        public String talk_doublecheck1;
        public String talk_doublecheck2;
        public String talk_doublecheck3;
        public String talk_doublecheck_btn;

        @Override
        public String toString() {
            return "Doc{" +
                    "talk_doublecheck_pic='" + talk_doublecheck_pic + '\'' +
                    ", notice1='" + notice1 + '\'' +
                    ", notice2='" + notice2 + '\'' +
                    ", notice3='" + notice3 + '\'' +
                    ", talk_doublecheck1='" + talk_doublecheck1 + '\'' +
                    ", talk_doublecheck2='" + talk_doublecheck2 + '\'' +
                    ", talk_doublecheck3='" + talk_doublecheck3 + '\'' +
                    ", talk_doublecheck_btn='" + talk_doublecheck_btn + '\'' +
                    '}';
        }
    }

    public String voice_engine;

    public List<DSNBookDownloadUrl> disney_pre_download;
}
