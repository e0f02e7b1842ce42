package com.ixdanix.spilsdk.events;

/**
 * A heartbeat: an unanswered one is dropped, never queued again.
 */
public class HeartbeatEvent extends Event {
}
