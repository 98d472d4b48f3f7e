package com.syridex.rx.event;

/**
 * The server answered that it is unavailable (code 2000).
 */
public class ServerStatusEvent {
}
