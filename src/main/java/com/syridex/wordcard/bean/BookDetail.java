/*
 * Holds one book together with two integer learning fields, all set once by the constructor and
 * read through public fields.
 */
package com.syridex.wordcard.bean;

import com.syridex.mark.UnMix;

public class BookDetail implements UnMix {
    public BookList.Book book;
    public int learning_count;
    public int learning_type;

    public BookDetail(BookList.Book book, int learning_count, int learning_type) {
        super();
        this.book = book;
        this.learning_count = learning_count;
        this.learning_type = learning_type;
    }

}
