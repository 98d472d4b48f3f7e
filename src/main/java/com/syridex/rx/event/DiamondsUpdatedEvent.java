package com.syridex.rx.event;

/**
 * The user's diamond count changed.
 */
public class DiamondsUpdatedEvent {
}
