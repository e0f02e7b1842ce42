package com.ixdanix.spilsdk.events.response;

/**
 * A push notification to show ("show"); its data is the notification.
 */
public class NotificationResponseEvent extends ResponseEvent {
}
