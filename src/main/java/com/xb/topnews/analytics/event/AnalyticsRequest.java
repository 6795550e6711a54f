/*
 * API request outcome keyed "request"; AnalyticsLogStore drops these events when the UploadLog
 * setting turns API logging off. The constructors take either the URL and network alone, or those
 * plus elapsed time and success.
 */
package com.xb.topnews.analytics.event;

public class AnalyticsRequest extends AnalyticsEvent {
    public String url;
    public int network;
    public long usedMs;
    public boolean success;
    public int statusCode;
    public String msg;

    public AnalyticsRequest(String url, int network) {
        this.url = url;
        this.network = network;
    }

    public AnalyticsRequest(String url, int network, long usedMs, boolean success) {
        this.url = url;
        this.network = network;
        this.usedMs = usedMs;
        this.success = success;
    }

    @Override
    public String getKey() {
        return "request";
    }
}
