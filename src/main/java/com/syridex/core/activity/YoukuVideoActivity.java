package com.syridex.core.activity;

/**
 * Player of the "youku_player" cartoons: the same job as HimiVideoActivity (extra_id, extra_type,
 * extra_name; video_play_info, then a VideoView of its play_url).
 */
public class YoukuVideoActivity extends HimiVideoActivity {
}
