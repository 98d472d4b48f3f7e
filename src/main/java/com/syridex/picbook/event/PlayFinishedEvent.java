package com.syridex.picbook.event;

/**
 * Posted by the reader when the last page has played in dubbing mode.
 */
public class PlayFinishedEvent {
}
