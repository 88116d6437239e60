package com.tortatix.easdk_lib.deeplink;

import java.util.Map;

/**
 * A parsed deep-link event, held in the session until init has finished.
 */
public class EventCallback {
    private String eventName;
    /** Null when the query has fewer than two pairs. */
    private Map<String, String> params;

    public EventCallback() {
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Concatenation prints a null params map as "null" instead of throwing.
        return "EventCallback{eventName='" + eventName + "', params=" + params + '}';
    }
}
