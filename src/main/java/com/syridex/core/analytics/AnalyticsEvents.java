/*
 * Holds the event identifier strings the app reports to Umeng's MobclickAgent, plus two helpers
 * that forward an event to MobclickAgent.onEvent, with or without string attributes. Callers pick
 * a constant and pass it with a Context to logEvent. The class keeps no state of its own.
 */
package com.syridex.core.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 友盟统计事件名称
 */
public class AnalyticsEvents {

    /**
     * Each value is its constant's name in lower case; for example, ISLAND_CARTOON holds
     * "island_cartoon". The string, not the Java name, is what reaches onEvent. Renaming a
     * constant changes nothing reported, but editing its value reports under a different event id.
     */
    public static final String ISLAND_CARTOON = "island_cartoon";
    public static final String BLUEFAT_RECORD = "bluefat_record";
    public static final String RECORD_STOP = "record_stop";
    public static final String ISLAND_PHONICS_TIME = "island_phonics_time";

    /**
     * Every field is a static final String initialised with a literal, so each is a compile-time
     * constant that gets inlined into the classes that use it. Changing a value therefore needs
     * those callers rebuilt too.
     */
    public static final String ISLAND_DISNEYLAND = "island_disneyland";
    public static final String ISLAND_STORYWORD = "island_storyword";
    public static final String ISLAND_GAMES = "island_games";
    public static final String ISLAND_WORDS = "island_words";
    public static final String ISLAND_GUIDED_READING = "island_guided_reading";
    public static final String ISLAND_SONGS = "island_songs";
    public static final String ISLAND_DUB = "island_dub";

    //cartoon
    public static final String ISLAND_CARTOON_SERIES = "island_cartoon_series";
    public static final String ISLAND_CARTOON_EPISODE = "island_cartoon_episode";
    /**
     * A completion event reuses the full id of the event it closes and appends _complete; for
     * example, island_cartoon_episode becomes island_cartoon_episode_complete. The same pattern
     * holds for phonics practice, games play and songs audio.
     */
    public static final String ISLAND_CARTOON_EPISODE_COMPLETE = "island_cartoon_episode_complete";

    //phonics
    public static final String ISLAND_PHONICS_UNIT = "island_phonics_unit";
    public static final String ISLAND_PHONICS_PRACTICE = "island_phonics_practice";
    public static final String ISLAND_PHONICS_PRACTICE_COMPLETE = "island_phonics_practice_complete";

    //disneyland
    public static final String ISLAND_DISNEYLAND_DOWNLOADBOOK = "island_disneyland_downloadbook";
    public static final String ISLAND_DISNEYLAND_READBOOK = "island_disneyland_readbook";

    //storyword
    public static final String ISLAND_STORYWORD_AUDIOPLAY = "island_storyword_audioplay";

    //games
    public static final String ISLAND_GAMES_GROUP = "island_games_group";
    public static final String ISLAND_GAMES_PLAY = "island_games_play";
    public static final String ISLAND_GAMES_PLAY_COMPLETE = "island_games_play_complete";

    //words
    public static final String ISLAND_WORDS_GROUP = "island_words_group";
    public static final String ISLAND_WORDS_START_LEARN = "island_words_start_learn";
    public static final String ISLAND_WORDS_LEARN_COMPLETE = "island_words_learn_complete";

    //guidedreading
    public static final String ISLAND_GUIDEDREADING_BOOK = "island_guidedreading_book";
    public static final String ISLAND_GUIDEDREADING_READ = "island_guidedreading_read";
    public static final String ISLAND_GUIDEDREADING_TALK = "island_guidedreading_talk";
    public static final String ISLAND_GUIDEDREADING_PLAY = "island_guidedreading_play";

    //songs
    public static final String ISLAND_SONGS_AUDIO = "island_songs_audio";
    public static final String ISLAND_SONGS_AUDIO_COMPLETE = "island_songs_audio_complete";
    public static final String ISLAND_SONGS_GROUP = "island_songs_group";

    //dubbing show
    public static final String ISLAND_DUB_UNIT = "island_dub_unit";
    public static final String ISLAND_DUB_UNIT_VIDEO = "island_dub_unit_video";
    public static final String ISLAND_DUB_RECORD = "island_dub_record";
    public static final String ISLAND_DUB_SHARE = "island_dub_share";
    public static final String ISLAND_DUB_MYVIDEO = "island_dub_myvideo";
    public static final String ISLAND_MYRECORD_SHARE = "island_myrecord_share";

    //keep

    public static final String KEEP_LIST = "keep_list";
    public static final String KEEP_DETAIL = "keep_detail";
    public static final String KEEP_MAP = "keep_map";
    public static final String KEEP_TASK = "keep_task";
    public static final String KEEP_COMPLETE = "keep_complete";
    /**
     * This constant sits among the keep events, but its value carries no keep_ prefix.
     */
    public static final String BUY_DIAMOND = "buy_diamond";

    //my

    public static final String SIGN_IN_REWARDS = "sign_in_rewards";
    public static final String MY_REWARDS = "my_rewards";
    public static final String PERSONAL_SETTINGS = "personal_settings";
    public static final String MY_AVATAR = "my_avatar";

    //keep引导
    public static final String KEEP_GUIDE_CLICK = "keep_guide_click";
    public static final String KEEP_GUIDE_INDEX = "keep_guide_index";

    //board

    public static final String TAP_RECORD = "tap_record";
    public static final String TAP_TALK = "tap_talk";
    public static final String TAP_BLUEFAT = "tap_bluefat";

    /**
     * Passes ctx and event unchanged to MobclickAgent.onEvent, with no attribute map.
     */
    public static void logEvent(Context ctx, String event) {
        // No null or empty check is made on either argument before the call.
        MobclickAgent.onEvent(ctx, event);
    }

    /**
     * Passes ctx, event and the attribute map unchanged to MobclickAgent.onEvent. Each map entry is a string key
     * with a string value.
     */
    public static void logEvent(Context ctx, String event, Map<String, String> map) {
        // Like the two-argument form, nothing is checked here; the attribute map goes to onEvent
        // exactly as the caller built it.
        MobclickAgent.onEvent(ctx, event, map);
    }

}
