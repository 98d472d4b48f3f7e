/*
 * Gathers the games' resource ids from com.syridex.english.R in one holder, grouped into nested
 * classes by resource type. Each constant is copied from R when its nested class is initialized,
 * so a renamed or deleted resource breaks the build here. Two naming schemes sit side by side:
 * classes ending in Resources, and lower-case classes (layout, id, drawable, anim) that mirror R's
 * own nested names, so GameResources.id.x reads like R.id.x. No field name is shared between the
 * two classes of a pair, so a given id is found in exactly one of them.
 */
package com.syridex.games;

import com.syridex.english.R;

/**
 * The games' resource ids: each field is the R value of the same name.
 */
public final class GameResources {

    /**
     * View ids from R.id. A name that also appears in another group here, such as game_card_pause
     * in DrawableResources or game_cardview in layout, refers to a different R entry and is not
     * interchangeable with this one.
     */
    public static final class IdResources {
        public static final int action_next = R.id.action_next;
        public static final int btn_action = R.id.btn_action;
        public static final int btn_back = R.id.btn_back;
        public static final int close_downloading = R.id.close_downloading;
        public static final int correct_count = R.id.correct_count;
        public static final int dialog_close = R.id.dialog_close;
        public static final int downloading_anim_view = R.id.downloading_anim_view;
        public static final int game_btn_next = R.id.game_btn_next;
        public static final int game_card_back = R.id.game_card_back;
        public static final int game_card_grid = R.id.game_card_grid;
        public static final int game_card_pause = R.id.game_card_pause;
        public static final int game_cardview = R.id.game_cardview;
        public static final int game_coin = R.id.game_coin;
        public static final int game_himi_magic = R.id.game_himi_magic;
        public static final int game_image = R.id.game_image;
        public static final int game_iv_back = R.id.game_iv_back;
        public static final int game_list = R.id.game_list;
        public static final int game_menu_img = R.id.game_menu_img;
        public static final int game_menu_name = R.id.game_menu_name;
        public static final int game_menu_row = R.id.game_menu_row;
        public static final int game_pass = R.id.game_pass;
        public static final int game_penguin_jump = R.id.game_penguin_jump;
        public static final int game_prompt = R.id.game_prompt;
        public static final int game_pumpkin = R.id.game_pumpkin;
        public static final int game_quiz_back = R.id.game_quiz_back;
        public static final int game_quiz_question = R.id.game_quiz_question;
        public static final int game_result_close = R.id.game_result_close;
        public static final int game_target_num = R.id.game_target_num;
        public static final int game_time = R.id.game_time;
        public static final int game_tip = R.id.game_tip;
        public static final int game_word_dialog_close = R.id.game_word_dialog_close;
        public static final int game_word_english = R.id.game_word_english;
        public static final int game_words_grid = R.id.game_words_grid;
        public static final int gamen_word_img = R.id.gamen_word_img;
        public static final int games_row = R.id.games_row;
        public static final int grass_left = R.id.grass_left;
        public static final int grass_right = R.id.grass_right;
        public static final int keep_download_progress = R.id.keep_download_progress;
        public static final int mole_cions = R.id.mole_cions;
        public static final int mole_grid = R.id.mole_grid;
        public static final int mole_hammer = R.id.mole_hammer;
        public static final int mole_target = R.id.mole_target;
        public static final int mole_time = R.id.mole_time;
        public static final int mole_view = R.id.mole_view;
        public static final int next = R.id.next;
        public static final int quiz_coin = R.id.quiz_coin;
        public static final int quiz_potions_layout = R.id.quiz_potions_layout;
        public static final int quiz_progress = R.id.quiz_progress;
        public static final int ready_layout = R.id.ready_layout;
        public static final int readygo = R.id.readygo;
        public static final int result_label = R.id.result_label;
        public static final int result_mole = R.id.result_mole;
        public static final int result_tip = R.id.result_tip;
        public static final int rl_downloading = R.id.rl_downloading;
        public static final int snowflakeview = R.id.snowflakeview;
        public static final int tagtosee = R.id.tagtosee;
        public static final int text_light = R.id.text_light;
        public static final int word_img = R.id.word_img;
        public static final int wrong_count = R.id.wrong_count;
    }

    /**
     * R.layout entries to inflate, for example through ResourceUtils.getLayoutInflater() or
     * setContentView. The three layouts in the lower-case class layout are not repeated here.
     */
    public static final class LayoutResources {
        public static final int game_activity_card = R.layout.game_activity_card;
        public static final int game_activity_card_result = R.layout.game_activity_card_result;
        public static final int game_activity_list = R.layout.game_activity_list;
        public static final int game_activity_main_menu = R.layout.game_activity_main_menu;
        public static final int game_activity_mole = R.layout.game_activity_mole;
        public static final int game_activity_quiz = R.layout.game_activity_quiz;
        public static final int game_dialog_mole_result = R.layout.game_dialog_mole_result;
        public static final int game_dialog_quiz_result = R.layout.game_dialog_quiz_result;
        public static final int game_dialog_quiz_statement = R.layout.game_dialog_quiz_statement;
        public static final int game_dialog_words = R.layout.game_dialog_words;
        public static final int game_item_card = R.layout.game_item_card;
        public static final int game_item_dialog_words = R.layout.game_item_dialog_words;
        public static final int game_item_grid = R.layout.game_item_grid;
        public static final int game_item_grid_menu = R.layout.game_item_grid_menu;
        public static final int game_item_list_games_row = R.layout.game_item_list_games_row;
        public static final int game_item_list_header = R.layout.game_item_list_header;
        public static final int game_item_list_menu_row = R.layout.game_item_list_menu_row;
        public static final int game_item_mole = R.layout.game_item_mole;
    }

    /**
     * R.drawable ids, not images: drawing one needs a Resources lookup such as
     * ResourceUtils.getDrawable. The ten in the lower-case drawable class are kept apart from
     * these.
     */
    public static final class DrawableResources {
        public static final int game_btn_retry = R.drawable.game_btn_retry;
        public static final int game_btn_taptosee = R.drawable.game_btn_taptosee;
        public static final int game_card_continue = R.drawable.game_card_continue;
        public static final int game_card_pause = R.drawable.game_card_pause;
        public static final int game_go = R.drawable.game_go;
        public static final int game_image_card = R.drawable.game_image_card;
        public static final int game_image_coming = R.drawable.game_image_coming;
        public static final int game_image_mole = R.drawable.game_image_mole;
        public static final int game_image_quiz = R.drawable.game_image_quiz;
        public static final int game_level_image_complete = R.drawable.game_level_image_complete;
        public static final int game_mole_btn_continue = R.drawable.game_mole_btn_continue;
        public static final int game_mole_btn_pause = R.drawable.game_mole_btn_pause;
        public static final int game_mole_label_failed = R.drawable.game_mole_label_failed;
        public static final int game_mole_label_success = R.drawable.game_mole_label_success;
        public static final int game_mole_result_failed = R.drawable.game_mole_result_failed;
        public static final int game_mole_result_success = R.drawable.game_mole_result_success;
        public static final int game_mole_retry = R.drawable.game_mole_retry;
        public static final int game_mole_taptosee = R.drawable.game_mole_taptosee;
        public static final int game_pumpkin_failed = R.drawable.game_pumpkin_failed;
        public static final int game_pumpkin_success = R.drawable.game_pumpkin_success;
        public static final int game_ready = R.drawable.game_ready;
        public static final int games_level_image = R.drawable.games_level_image;
    }

    /**
     * R.anim view animations, loaded with AnimationUtils.loadAnimation. The five entries of the
     * lower-case anim class are of the same R type.
     */
    public static final class AnimResources {
        public static final int anim_himi_magic = R.anim.anim_himi_magic;
        public static final int anim_mole_hit = R.anim.anim_mole_hit;
        public static final int anim_ready = R.anim.anim_ready;
    }

    /**
     * R.dimen ids, not sizes: ResourceUtils.getDimension or getDimensionPixelOffset resolves them
     * to pixels for the current screen.
     */
    public static final class DimenResources {
        public static final int dimen_45 = R.dimen.dimen_45;
        public static final int dimen_50_n = R.dimen.dimen_50_n;
    }

    /**
     * R.raw id of a file kept unprocessed under res/raw. Resources.openRawResource opens it as a
     * stream.
     */
    public static final class RawResources {
        public static final int iceage_penguin_jump = R.raw.iceage_penguin_jump;
    }

    /**
     * R.style id, passed where a style or theme resource id is expected, such as a Dialog
     * constructor.
     */
    public static final class StyleResources {
        public static final int Game_Word_Dialog = R.style.Game_Word_Dialog;
    }

    /**
     * Layouts in the lower-case set next to LayoutResources. A layout id lives in only one of the
     * two, so check both when looking one up.
     */
    public static final class layout {
        public static final int game_cardview = R.layout.game_cardview;
        public static final int game_moleview = R.layout.game_moleview;
        public static final int game_quiz_targetview = R.layout.game_quiz_targetview;
    }

    /**
     * Further R.id entries; none of them repeats a name from IdResources.
     */
    public static final class id {
        public static final int arrow = R.id.arrow;
        public static final int game_card_anim = R.id.game_card_anim;
        public static final int game_card_disapear = R.id.game_card_disapear;
        public static final int game_card_img = R.id.game_card_img;
        public static final int game_word_img = R.id.game_word_img;
        public static final int game_word_text = R.id.game_word_text;
        public static final int mole_img = R.id.mole_img;
        public static final int mole_layout = R.id.mole_layout;
        public static final int mole_light = R.id.mole_light;
        public static final int mole_rolling = R.id.mole_rolling;
        public static final int mole_word = R.id.mole_word;
        public static final int option = R.id.option;
        public static final int question_result = R.id.question_result;
    }

    /**
     * More R.drawable ids; none overlaps with DrawableResources.
     */
    public static final class drawable {
        public static final int game_card_back_1 = R.drawable.game_card_back_1;
        public static final int game_card_back_2 = R.drawable.game_card_back_2;
        public static final int game_card_front = R.drawable.game_card_front;
        public static final int game_mole = R.drawable.game_mole;
        public static final int game_mole_false = R.drawable.game_mole_false;
        public static final int game_mole_right = R.drawable.game_mole_right;
        public static final int game_quiz_option_bound = R.drawable.game_quiz_option_bound;
        public static final int game_quiz_option_bound_right = R.drawable.game_quiz_option_bound_right;
        public static final int label_right = R.drawable.label_right;
        public static final int label_wrong = R.drawable.label_wrong;
    }

    /**
     * R.anim view animations, loaded the same way as AnimResources, with no names shared between
     * the two classes.
     */
    public static final class anim {
        public static final int anim_card_alpha = R.anim.anim_card_alpha;
        public static final int anim_game_mole_light = R.anim.anim_game_mole_light;
        public static final int anim_mole_in = R.anim.anim_mole_in;
        public static final int anim_mole_out = R.anim.anim_mole_out;
        public static final int anim_mole_sway = R.anim.anim_mole_sway;
    }

    /**
     * R.animator property-animator resources. Unlike the R.anim ids, these are loaded into an
     * Animator with AnimatorInflater.loadAnimator.
     */
    public static final class animator {
        public static final int card_flip_left_in = R.animator.card_flip_left_in;
        public static final int card_flip_left_out = R.animator.card_flip_left_out;
        public static final int card_flip_right_in = R.animator.card_flip_right_in;
        public static final int card_flip_right_out = R.animator.card_flip_right_out;
    }

    /**
     * R.color id. ResourceUtils.getColor turns it into the ARGB int that paint and view calls
     * expect.
     */
    public static final class color {
        public static final int transparent = R.color.transparent;
    }
}
