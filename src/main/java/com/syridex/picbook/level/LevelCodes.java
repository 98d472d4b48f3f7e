/*
 * Holds the string codes used as shelf levels and maps each code to an icon selector drawable.
 * LETTERS holds 16 lettered codes and NUMBERS holds 11 numeric codes, both built once in the
 * static block. A shelf keeps a list index as its selected level and passes the code at that index
 * to a selector method. jzLevelSelector serves the lettered codes and dsnLevelSelector the numeric
 * ones, and each falls back to one drawable for codes it does not list.
 */
package com.syridex.picbook.level;

import com.syridex.picbook.R;

import java.util.ArrayList;

/**
 * 级别编码及其对应的 selector 资源
 */
public class LevelCodes {

    /**
     * 0:全部
     * 2:冰雪奇缘
     * 3:公主
     * 4:玩具
     * 5:汽车
     * 6:皮克斯
     * 7:怪兽
     * 8:勇敢者传说
     * 9:宫廷萌宠
     * 10:精选绘本
     */
    public static final String LEVEL_ZERO = "0";
    /**
     * "1" sits fourth in NUMBERS, after "0", "2" and "3", so the list index and the code value
     * differ.
     */
    public static final String LEVEL_ONE = "1";
    public static final String LEVEL_TWO = "2";
    public static final String LEVEL_THREE = "3";
    public static final String LEVEL_FOUR = "4";
    public static final String LEVEL_FIVE = "5";
    public static final String LEVEL_SIX = "6";
    public static final String LEVEL_SEVEN = "7";
    public static final String LEVEL_EIGHT = "8";
    public static final String LEVEL_NINE = "9";
    public static final String LEVEL_TEN = "10";

    public static final String LETTER_AA = "Aa";
    public static final String LETTER_A = "A";
    public static final String LETTER_B = "B";
    public static final String LETTER_C = "C";
    public static final String LETTER_D = "D";
    public static final String LETTER_E = "E";
    public static final String LETTER_F = "F";
    public static final String LETTER_G = "G";
    public static final String LETTER_H = "H";
    public static final String LETTER_I = "I";
    public static final String LETTER_J = "J";
    public static final String LETTER_K = "K";
    public static final String LETTER_L = "L";
    public static final String LETTER_M = "M";
    public static final String LETTER_N = "N";
    public static final String LETTER_O = "O";

    /**
     * Public, non-final and mutable: every caller reads the same list instance, so adding to or
     * reordering it changes the levels on every shelf that uses it.
     */
    public static ArrayList<String> LETTERS;
    public static ArrayList<String> NUMBERS;

    static {
        LETTERS = new ArrayList<>();
        LETTERS.add(LETTER_AA);
        LETTERS.add(LETTER_A);
        LETTERS.add(LETTER_B);
        LETTERS.add(LETTER_C);
        LETTERS.add(LETTER_D);
        LETTERS.add(LETTER_E);
        LETTERS.add(LETTER_F);
        LETTERS.add(LETTER_G);
        LETTERS.add(LETTER_H);
        LETTERS.add(LETTER_I);
        LETTERS.add(LETTER_J);
        LETTERS.add(LETTER_K);
        LETTERS.add(LETTER_L);
        LETTERS.add(LETTER_M);
        LETTERS.add(LETTER_N);
        LETTERS.add(LETTER_O);

        // Order here is the display order, not numeric order: index 3 holds "1", index 6 holds "7"
        // and index 7 holds "6".
        NUMBERS = new ArrayList<>();
        NUMBERS.add(LEVEL_ZERO);
        NUMBERS.add(LEVEL_TWO);
        NUMBERS.add(LEVEL_THREE);
        NUMBERS.add(LEVEL_ONE);
        NUMBERS.add(LEVEL_FOUR);
        NUMBERS.add(LEVEL_FIVE);
        NUMBERS.add(LEVEL_SEVEN);
        NUMBERS.add(LEVEL_SIX);
        NUMBERS.add(LEVEL_EIGHT);
        NUMBERS.add(LEVEL_NINE);
        NUMBERS.add(LEVEL_TEN);
    }

    /**
     * 3:公主
     * 4:玩具
     * 5:汽车
     * 6:皮克斯
     * 7:怪兽
     * 8:勇敢者传说
     * 2:冰雪奇缘
     * 9:宫廷萌宠
     * 10:精选绘本
     */
    public static int dsnLevelSelector(String levelCode) {
        // A string switch compares with equals, so matching is case- and whitespace-sensitive, and
        // a null code throws NullPointerException.
        switch (levelCode) {
            case LevelCodes.LEVEL_ZERO:
                return R.drawable.dsn_level_all_selector;
            case LevelCodes.LEVEL_TWO:
                return R.drawable.dsn_level_frozen_selector;
            case LevelCodes.LEVEL_THREE:
                return R.drawable.dsn_level_princess_selector;
            case LevelCodes.LEVEL_FOUR:
                return R.drawable.dsn_level_toystory_selector;
            case LevelCodes.LEVEL_FIVE:
                return R.drawable.dsn_level_car_selector;
            case LevelCodes.LEVEL_SIX:
                return R.drawable.dsn_level_pixar_selector;
            case LevelCodes.LEVEL_SEVEN:
                return R.drawable.dsn_level_monster_selector;
            case LevelCodes.LEVEL_EIGHT:
                return R.drawable.dsn_level_brave_selector;
            case LevelCodes.LEVEL_NINE:
                return R.drawable.dsn_level_palacepets_selector;
            case LevelCodes.LEVEL_TEN:
                return R.drawable.dsn_level_morebooks_selector;
            // "1" shares the fallback, so it and any unlisted code such as "11" both get
            // dsn_level_mouse_selector.
            case LevelCodes.LEVEL_ONE:
            default:
                return R.drawable.dsn_level_mouse_selector;
        }
    }

    public static int jzLevelSelector(String levelCode) {
        // Matching is case-sensitive: "a" or "aa" match no case and fall through to the default.
        switch (levelCode) {
            case LevelCodes.LETTER_A:
                return R.drawable.jz_level_a_selector;
            case LevelCodes.LETTER_B:
                return R.drawable.jz_level_b_selector;
            case LevelCodes.LETTER_C:
                return R.drawable.jz_level_c_selector;
            case LevelCodes.LETTER_D:
                return R.drawable.jz_level_d_selector;
            case LevelCodes.LETTER_E:
                return R.drawable.jz_level_e_selector;
            case LevelCodes.LETTER_F:
                return R.drawable.jz_level_f_selector;
            case LevelCodes.LETTER_G:
                return R.drawable.jz_level_g_selector;
            case LevelCodes.LETTER_H:
                return R.drawable.jz_level_h_selector;
            case LevelCodes.LETTER_I:
                return R.drawable.jz_level_i_selector;
            case LevelCodes.LETTER_J:
                return R.drawable.jz_level_j_selector;
            case LevelCodes.LETTER_K:
                return R.drawable.jz_level_k_selector;
            case LevelCodes.LETTER_L:
                return R.drawable.jz_level_l_selector;
            case LevelCodes.LETTER_M:
                return R.drawable.jz_level_m_selector;
            case LevelCodes.LETTER_N:
                return R.drawable.jz_level_n_selector;
            case LevelCodes.LETTER_O:
                return R.drawable.jz_level_o_selector;
            // "Aa" is the first entry of LETTERS and also the fallback, so level index 0 and any
            // unknown code show the same icon.
            case LevelCodes.LETTER_AA:
            default:
                return R.drawable.jz_level_aa_selector;
        }
    }
}
