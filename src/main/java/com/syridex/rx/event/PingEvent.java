/*
 * Event type with no fields; subscribers react to its class alone.
 */
package com.syridex.rx.event;

public class PingEvent {
}
