/*
 * Maps the island category ids 1 to 9 to drawable resources through three lookups: an English
 * label, a Chinese label and the island artwork. These are the same ids
 * HimiMainActivity.onIslandClick switches on. Every lookup falls back to the cartoons drawable of
 * its own set for any id outside 1 to 9, such as 0, 10 or a negative number, so callers always get
 * a valid resource id.
 */
package com.syridex.english.icons;

import com.syridex.english.R;

public class IconResources {

    // island category
    public static final int TYPE_CARTOONS = 1;
    /**
     * The constants are consecutive from 1, but each lookup matches ids one case at a time rather
     * than indexing an array, so a gap or reordering would not shift any mapping.
     */
    public static final int TYPE_SONGS = 2;
    public static final int TYPE_DUBBING = 3;
    public static final int TYPE_SPELLTIME = 4;
    public static final int TYPE_DISNEYLAND = 5;
    public static final int TYPE_GUIDED_READING = 6;
    public static final int TYPE_WORDS = 7;
    public static final int TYPE_GAMES = 8;
    public static final int TYPE_STORY = 9;

    /**
     * Returns the English label drawable for a category. For example, TYPE_GAMES (8) gives
     * tx_games, while 12 gives tx_cartoons through the default branch.
     */
    public static int getCategoryIcon(int category_id) {
        int res;
        switch (category_id) {
            case IconResources.TYPE_CARTOONS:
                res = R.drawable.tx_cartoons;
                break;
            case IconResources.TYPE_SONGS:
                res = R.drawable.tx_songs;
                break;
            case IconResources.TYPE_DUBBING:
                res = R.drawable.tx_dubbingtime;
                break;
            case IconResources.TYPE_SPELLTIME:
                res = R.drawable.tx_spelltime;
                break;
            case IconResources.TYPE_DISNEYLAND:
                res = R.drawable.tx_disneyland;
                break;
            case IconResources.TYPE_GUIDED_READING:
                res = R.drawable.tx_guidedreading;
                break;
            case IconResources.TYPE_WORDS:
                res = R.drawable.tx_words;
                break;
            case IconResources.TYPE_GAMES:
                res = R.drawable.tx_games;
                break;
            case IconResources.TYPE_STORY:
                res = R.drawable.tx_storyworld;
                break;
            // Unknown ids share the cartoons label instead of failing, so a category added to the
            // server but not here shows the wrong label, not an error.
            default:
                res = R.drawable.tx_cartoons;
                break;
        }
        return res;
    }

    /**
     * Chinese counterpart of getCategoryIcon, using the same ids and the same fallback. For
     * example, TYPE_WORDS (7) gives tx_word_zh and TYPE_STORY (9) gives tx_story_zh.
     */
    public static int getChineseCategoryIcon(int category_id) {
        int res;
        switch (category_id) {
            case IconResources.TYPE_CARTOONS:
                res = R.drawable.tx_cartoons_zh;
                break;
            case IconResources.TYPE_SONGS:
                res = R.drawable.tx_songs_zh;
                break;
            case IconResources.TYPE_DUBBING:
                res = R.drawable.tx_dubbingtime_zh;
                break;
            case IconResources.TYPE_SPELLTIME:
                res = R.drawable.tx_spelltime_zh;
                break;
            case IconResources.TYPE_DISNEYLAND:
                res = R.drawable.tx_disneyland_zh;
                break;
            case IconResources.TYPE_GUIDED_READING:
                res = R.drawable.tx_guidedreading_zh;
                break;
            case IconResources.TYPE_WORDS:
                res = R.drawable.tx_word_zh;
                break;
            case IconResources.TYPE_GAMES:
                res = R.drawable.tx_games_zh;
                break;
            case IconResources.TYPE_STORY:
                res = R.drawable.tx_story_zh;
                break;
            default:
                res = R.drawable.tx_cartoons_zh;
                break;
        }
        return res;
    }

    /**
     * Returns the island artwork, where each category has its own scene. For example, TYPE_DUBBING
     * (3) gives island_dub, and any unknown id gives island_desert, the cartoons island.
     */
    public static int getIslandIcon(int category_id) {
        int res;
        switch (category_id) {
            case IconResources.TYPE_CARTOONS:
                res = R.drawable.island_desert;
                break;
            case IconResources.TYPE_SONGS:
                res = R.drawable.island_spacestaion;
                break;
            case IconResources.TYPE_DUBBING:
                res = R.drawable.island_dub;
                break;
            case IconResources.TYPE_SPELLTIME:
                res = R.drawable.island_undersea;
                break;
            case IconResources.TYPE_DISNEYLAND:
                res = R.drawable.island_skycity;
                break;
            case IconResources.TYPE_GUIDED_READING:
                res = R.drawable.island_magiccasil;
                break;
            case IconResources.TYPE_WORDS:
                res = R.drawable.island_happyranch;
                break;
            case IconResources.TYPE_GAMES:
                res = R.drawable.island_iceberg;
                break;
            case IconResources.TYPE_STORY:
                res = R.drawable.island_himipark;
                break;
            default:
                res = R.drawable.island_desert;
                break;
        }
        return res;
    }
}
