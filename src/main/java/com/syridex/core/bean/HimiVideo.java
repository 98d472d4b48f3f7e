/*
 * Marker interface extending UnMix that holds shared video constants: two integer type codes and
 * three player-name strings.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public interface HimiVideo extends UnMix {
    /**
     * 动画
     */
    int TYPE_CARTOON = 3;
    /**
     * 歌曲
     */
    int TYPE_SONGS = 4;

    /**
     * 阿里云点播
     */
    String PLAY_ALIYUN = "aliyun_player";

    /**
     * 优酷播放
     */
    String PLAY_YOUKU = "youku_player";

    /**
     * web播放
     */
    String PLAY_WEB = "web_player";
}
