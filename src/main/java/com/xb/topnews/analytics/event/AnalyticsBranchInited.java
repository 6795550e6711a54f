/*
 * Outcome of a branch initialization: network, returned data, success flag, message and elapsed
 * milliseconds, keyed "branch_inited".
 */
package com.xb.topnews.analytics.event;

import com.google.gson.JsonElement;

public class AnalyticsBranchInited extends AnalyticsEvent {

    public int network;
    public JsonElement data;
    public boolean success;
    public String msg;
    public long usedMs;

    @Override
    public String getKey() {
        return "branch_inited";
    }
}
