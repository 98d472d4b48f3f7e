package com.syridex.picbook.event;

/**
 * Asks the shelf to enable the read button of its book menu.
 */
public class RefreshReadEvent {
}
