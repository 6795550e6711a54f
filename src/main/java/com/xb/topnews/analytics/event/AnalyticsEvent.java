/*
 * Base of all events: toJson wraps the Gson tree of the subclass's fields in an object whose only
 * key is getKey(), for example {"request": {...}}.
 */
package com.xb.topnews.analytics.event;

import com.google.gson.JsonObject;
import com.xb.topnews.net.params.GsonHolder;

public abstract class AnalyticsEvent {
    public abstract String getKey();

    public String toJson() {
        JsonObject json = new JsonObject();
        json.add(getKey(), GsonHolder.gson.toJsonTree(this));
        return json.toString();
    }
}
