/*
 * Holds one page of the game menu reply: the page number p, whether more pages follow, and the
 * menu entries, each with an id, name and complete flag.
 */
package com.syridex.games.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * 小游戏菜单（game_book_index）的数据类
 */
public class GameMenuData implements UnMix {
    private int p;
    private boolean has_more;
    /**
     * Null when the reply has no books key, so check it before iterating.
     */
    private List<GameMenu> books;

    public int getP() {
        return p;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public List<GameMenu> getBooks() {
        return books;
    }

    public static class GameMenu implements UnMix {
        private int id;
        private String name;
        private boolean complete;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isComplete() {
            return complete;
        }
    }
}
