/*
 * Holds a list of story summaries as public fields; StoryDetail reuses the nested Story type for
 * its own story field.
 */
package com.syridex.lcx.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class StoryList implements UnMix {
    public ArrayList<Story> story;

    public static class Story implements UnMix {
        public String type;
        public String name;
        public String pic;
        public String play_pic;
        public String desc;
        public int id;
        public boolean serialize;
        public int episode_count;
    }
}
