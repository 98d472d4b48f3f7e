package com.syridex.picbook.event;

/**
 * Posted by the reader when the last page has been read.
 */
public class ReadFinishedEvent {
}
