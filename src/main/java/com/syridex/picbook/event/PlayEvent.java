package com.syridex.picbook.event;

/**
 * Switches the reader to dubbing mode and back to page one.
 */
public class PlayEvent {
}
