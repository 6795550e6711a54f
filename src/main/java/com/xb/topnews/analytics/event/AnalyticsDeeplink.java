/*
 * Deep-link result event keyed "deeplink". The source is fixed at construction, and callers assign
 * every other field directly. Because of @SerializedName, Gson writes the source as "1" to "4",
 * matching paramValue, instead of the constant name.
 */
package com.xb.topnews.analytics.event;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class AnalyticsDeeplink extends AnalyticsEvent {

    public enum Source {
        @SerializedName("1")
        FIREBASE(1),
        @SerializedName("2")
        BRANCH(2),
        @SerializedName("3")
        FACEBOOK(3),
        @SerializedName("4")
        APPS_FLYER(4),
        ;
        public final int paramValue;

        Source(int paramValue) {
            this.paramValue = paramValue;
        }
    }

    public final Source source;
    public int network;
    public String deepLink;
    public JsonElement data;
    public boolean success;
    public String msg;
    public long usedMs;

    public AnalyticsDeeplink(Source source) {
        this.source = source;
    }

    @Override
    public String getKey() {
        return "deeplink";
    }
}
