/*
 * Carries one page of a cartoon's episode list. The class has no setters and no constructor, so
 * its fields are filled from outside and read through the getters. Callers use isEmpty to
 * recognise the instance that ends paging, and read p to ask for the page after this one.
 */
package com.syridex.anime.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * One page of a cartoon's episodes. p is the page to ask for next. An instance without videos is
 * the "no more data" event.
 */
public class AnimeDetail implements UnMix {

    private int p;
    private boolean has_more;
    private List<VideoBean> video;

    public int getP() {
        return p;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public List<VideoBean> getVideo() {
        return video;
    }

    /**
     * A missing list (null) and an empty list both count as empty. So a response with no video key
     * ends paging the same way as one that lists no episodes.
     */
    public boolean isEmpty() {
        return video == null || video.isEmpty();
    }

    /**
     * One episode: its id, title and picture, plus the player kind in play that should open
     * play_url.
     */
    public static class VideoBean implements UnMix {

        private int id;
        private String name;
        private String pic;
        /**
         * web_player, aliyun_player or youku_player.
         */
        private String play;
        private String play_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getPlay() {
            return play;
        }

        public String getPlay_url() {
            return play_url;
        }
    }
}
