package com.ixdanix.spilsdk.events;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * An event sent to the backend: its name, its data, the caller's custom data, a unique id (which
 * also tags its send job), the time it was made and whether it was queued after going unanswered.
 */
public class Event {

    private String name;
    private final JSONObject data = new JSONObject();
    private final JSONObject customData = new JSONObject();
    private final String eventId = UUID.randomUUID().toString();
    private final long ts = System.currentTimeMillis();
    private boolean queued = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addData(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            LoggingUtil.e("Could not add data " + key + ": " + e.getMessage());
        }
    }

    public void addCustomData(String key, String value) {
        try {
            customData.put(key, value);
        } catch (JSONException e) {
            LoggingUtil.e("Could not add custom data " + key + ": " + e.getMessage());
        }
    }

    public String getEventId() {
        return eventId;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    /**
     * The event as the backend takes it.
     */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("data", data);
            json.put("customData", customData);
            json.put("ts", ts);
            json.put("queued", queued);
        } catch (JSONException e) {
            LoggingUtil.e("Could not serialise event " + name + ": " + e.getMessage());
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
