package com.syridex.rx.event;

/**
 * Posted by Selfinfo when its stars are set.
 */
public class StarsChangedEvent extends StarsUpdatedEvent {
}
