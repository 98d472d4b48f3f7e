/*
 * Declares an empty public class SlotHolder with no fields or methods of its own.
 */
package com.syridex.keep.model;

public class SlotHolder {

}
