package com.syridex.picbook.event;

/**
 * Posted by BookCompleteActivity on redo; the reader goes back to page one.
 */
public class RereadEvent {
}
