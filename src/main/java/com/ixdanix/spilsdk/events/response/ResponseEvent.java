/*
 * Models a backend message. Build parses the JSON, picks a subclass from the type field, and fills
 * in name, type, action, data and ts. toEvent turns a response back into an outgoing Event, and
 * toJSONString writes the response out again.
 */
package com.ixdanix.spilsdk.events.response;

import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A response from the backend, or a push message: {name, type, action, data, ts}.
 */
public class ResponseEvent {

    private String name;
    private String type;
    private String action;
    /**
     * Starts as an empty object so subclass getters still work when a response carries no data
     * object.
     */
    public JSONObject data = new JSONObject();
    /**
     * Defaults to the creation time; Build replaces it with the message's ts when one is present.
     */
    private long ts = System.currentTimeMillis();

    /**
     * Parses a response, choosing the class by its type: overlay, advertisement, config,
     * notification or package; any other type gives a plain ResponseEvent.
     */
    public static ResponseEvent Build(String json) throws JSONException {
        // Malformed JSON throws JSONException to the caller.
        JSONObject response = new JSONObject(json);
        // A missing type becomes "", which reaches the default branch and gives a plain
        // ResponseEvent.
        String type = response.optString("type", "");
        ResponseEvent responseEvent;
        // Matching lowercases and trims, but the raw type is the one stored: " Config" builds a
        // ConfigResponseEvent whose getType returns " Config".
        switch (type.toLowerCase().trim()) {
            case "overlay":
                responseEvent = new OverlayResponseEvent();
                break;
            case "advertisement":
                responseEvent = new AdvertisementResponseEvent();
                break;
            case "config":
                responseEvent = new ConfigResponseEvent();
                break;
            case "notification":
                responseEvent = new NotificationResponseEvent();
                break;
            case "package":
                responseEvent = new PackageResponseEvent();
                break;
            default:
                responseEvent = new ResponseEvent();
        }
        responseEvent.name = response.optString("name", null);
        responseEvent.type = type;
        responseEvent.action = response.optString("action", "");
        // Data is taken only when it is a JSON object; data given as a string or array leaves the
        // empty default in place.
        if (response.optJSONObject("data") != null) {
            responseEvent.data = response.getJSONObject("data");
        }
        responseEvent.ts = response.optLong("ts", responseEvent.ts);
        return responseEvent;
    }

    /**
     * The response as an event to send back: its name and its data.
     */
    public static Event toEvent(ResponseEvent responseEvent) {
        // The new Event gets its own id and timestamp; the response's type, action and ts are not
        // carried over.
        Event event = new Event();
        event.setName(responseEvent.getName());
        Iterator<String> keys = responseEvent.data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            event.addData(key, responseEvent.data.opt(key));
        }
        return event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getTs() {
        return ts;
    }

    public void addData(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            LoggingUtil.e("Could not add data " + key + ": " + e.getMessage());
        }
    }

    /**
     * ts is left out of the output, so parsing this string again with Build sets a new ts.
     */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("type", type);
            json.put("action", action);
            json.put("data", data);
        } catch (JSONException e) {
            LoggingUtil.e("Could not serialise response " + name + ": " + e.getMessage());
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
