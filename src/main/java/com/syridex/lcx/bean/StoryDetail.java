/*
 * Holds one story's summary and its episodes as public fields, with playback URL, name, id, type,
 * md5 and picture for each episode.
 */
package com.syridex.lcx.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class StoryDetail implements UnMix {
    public StoryList.Story story;
    /**
     * Resolves to the nested StoryDetail.Episode, which shadows the top-level Episode bean.
     */
    public ArrayList<Episode> episodes;

    public static class Episode implements UnMix {
        public String play_url;
        public String name;
        public int id;
        public String type;
        public String md5;
        public String play_pic;
    }
}
