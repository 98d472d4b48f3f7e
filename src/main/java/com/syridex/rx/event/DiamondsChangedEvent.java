package com.syridex.rx.event;

/**
 * Posted by Selfinfo when its diamonds are set.
 */
public class DiamondsChangedEvent extends DiamondsUpdatedEvent {
}
