package com.ixdanix.spilsdk.events;

import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Told of the backend's response to a tracked event.
 */
public interface EventActionListener {
    void onResponse(ResponseEvent responseEvent);
}
