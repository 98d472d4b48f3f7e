package com.syridex.picbook.event;

/**
 * Posted by BookCompleteActivity on next or back; the reader closes.
 */
public class ExitBookEvent {
}
