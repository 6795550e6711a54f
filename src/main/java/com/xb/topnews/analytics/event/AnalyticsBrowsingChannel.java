/*
 * Time spent reading a channel, identified by cname and cid, keyed "browsing_channel".
 */
package com.xb.topnews.analytics.event;

public class AnalyticsBrowsingChannel extends AnalyticsEvent {
    public String cname;
    public String cid;
    public long readSec;

    @Override
    public String getKey() {
        return "browsing_channel";
    }
}
