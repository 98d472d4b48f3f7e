/*
 * Wraps a single StoryDetail.Episode in a public field, with no behaviour of its own.
 */
package com.syridex.core.audio;

import com.syridex.lcx.bean.StoryDetail;
import com.syridex.mark.UnMix;

/**
 * Answer of story_episode_detail: the episode AudioService plays.
 */
public class LCXEpisode implements UnMix {
    public StoryDetail.Episode episode;
}
