/*
 * Event with no payload; filtering by class is all that identifies it.
 */
package com.syridex.rx.event;

public class PulseEvent {
}
