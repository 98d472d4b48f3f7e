package com.syridex.picbook.event;

/**
 * Asks the shelf to enable the read and play buttons of its book menu.
 */
public class RefreshMenuEvent {
}
