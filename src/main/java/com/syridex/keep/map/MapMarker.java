/*
 * Declares an empty public class MapMarker with no fields or methods of its own.
 */
package com.syridex.keep.map;

public class MapMarker {
	
}
