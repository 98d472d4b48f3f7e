/*
 * Plain data holder with no logic. The outer list keeps each EpisodeID, and both classes implement
 * UnMix.
 */
package com.syridex.core.audio;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/**
 * Answer of story_all_episodes: the ids and names of all story episodes, in play order.
 */
public class Episodes implements UnMix {
    public ArrayList<EpisodeID> episodes;

    public static class EpisodeID implements UnMix {
        public int id;
        public String name;

        /**
         * Sets only the id; name stays null until assigned.
         */
        public EpisodeID(int id) {
            this.id = id;
        }
    }
}
