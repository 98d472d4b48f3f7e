/*
 * Declares an empty public class with no fields or methods.
 */
package com.syridex.picbook.placeholder;

public class BookListPlaceholder {
}
