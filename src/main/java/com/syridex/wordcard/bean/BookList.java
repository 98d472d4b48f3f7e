/*
 * Plain data holder for a page of books with a has_more flag and an integer p. Each nested Book
 * carries an id, name, image string and word count, all set by its constructor.
 */
package com.syridex.wordcard.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class BookList implements UnMix {

    public boolean has_more;
    public int p;
    public ArrayList<Book> books;

    public static class Book implements UnMix {
        public int id;
        public String name;
        public String image;
        public int word_count;

        public Book(int id, String name, String image, int word_count) {
            super();
            this.id = id;
            this.name = name;
            this.image = image;
            this.word_count = word_count;
        }
    }

}
