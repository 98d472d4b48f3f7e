/*
 * Carries no data; CardView posts it when a flip to the front finishes.
 */
package com.syridex.games.event;

public class CardFlipDoneEvent {
}
