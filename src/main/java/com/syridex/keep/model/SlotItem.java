/*
 * Holds one public, mutable int index, set through the only constructor.
 */
package com.syridex.keep.model;

public class SlotItem {
	
	public int index;

	public SlotItem(int index) {
		this.index = index;
	}
}
