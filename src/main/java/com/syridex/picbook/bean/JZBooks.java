/*
 * Data holder for a book list: top-level pay_stars and pay_diamonds, plus JZBook entries with id,
 * title, author, cover, categories, enable and done flags, and star and diamond costs for reading
 * and for the game.
 */
package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class JZBooks implements UnMix{
    public int pay_stars;
    public int pay_diamonds;
    public ArrayList<JZBook> books;

    public static class JZBook implements UnMix{
        public String id;
        public String title;
        public String author;
        public String cover;
        public int cat_type;
        public ArrayList<Integer> cat;
        public String enable_oncall;
        /**
         * BookMenuUi reads enable_read and enable_play for its button states and sets them to true
         * through setReadEnabled and setPlayEnabled.
         */
        public boolean enable_read;
        public boolean enable_play;
        public boolean enable_quiz;
        public boolean read;
        public boolean listen;
        public boolean quiz;
        public boolean oncall;
        public boolean played;
        public int cost_stars;
        public int cost_diamonds;
        public int game_cost_stars;
        public int game_cost_diamonds;
    }

}
