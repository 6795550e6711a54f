/*
 * Immutable event that carries one News item.
 */
package com.xb.topnews.event;

import com.xb.topnews.net.bean.News;

public final class NewsEvent {
    public final News news;

    public NewsEvent(News news) {
        this.news = news;
    }
}
