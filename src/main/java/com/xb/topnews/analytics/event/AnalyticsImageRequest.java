/*
 * Image download outcome with URL, network, success and elapsed milliseconds, keyed
 * "image_download".
 */
package com.xb.topnews.analytics.event;

public class AnalyticsImageRequest extends AnalyticsEvent {
    public String url;
    public int network;
    public boolean success;
    public long usedMs;

    @Override
    public String getKey() {
        return "image_download";
    }
}
