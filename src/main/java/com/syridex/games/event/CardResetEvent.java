/*
 * An empty marker type; its class alone identifies the event.
 */
package com.syridex.games.event;

public class CardResetEvent {
}
