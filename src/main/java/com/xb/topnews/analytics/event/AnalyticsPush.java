/*
 * Push notification event keyed "push". Through @SerializedName, Gson writes action as "1", "2" or
 * "3" and source as "1". The source is fixed at construction, while callers assign action,
 * network, msgId and appOpened.
 */
package com.xb.topnews.analytics.event;

import com.google.gson.annotations.SerializedName;

public class AnalyticsPush extends AnalyticsEvent {

    public enum PushAction {
        @SerializedName("1")
        RECEIVED,
        @SerializedName("2")
        OPEN,
        @SerializedName("3")
        REMOVE,
    }

    public enum PushSource {
        @SerializedName("1")
        FIREBASE,
    }

    public final PushSource source;
    public PushAction action;
    public int network;
    public String msgId;
    public boolean appOpened;

    public AnalyticsPush(PushSource source) {
        this.source = source;
    }

    @Override
    public String getKey() {
        return "push";
    }
}
