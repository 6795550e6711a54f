/*
 * Receives the result of a load-more request. On success it appends the page to the fragment's
 * list, passes on the read marker, redraws and saves the cache. On failure it only updates the
 * footer. When DebugTrigger is on, the new titles are also sent to a translation service, whose
 * reply is applied by the fragment's translate receiver.
 */
package com.xb.topnews.views;

import android.content.ComponentName;
import android.content.Intent;

import com.xb.topnews.DebugTrigger;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.ConfigCallback;

import java.util.ArrayList;
import java.util.List;

final class LoadMoreCallback implements ConfigCallback<News[]> {
    LoadMoreCallback(NewsListFragment f) {
        fragment = f;
    }

    final NewsListFragment fragment;

    @Override
    public void onFailure(int code, String msg) {
        // The footer shows the failed state. With an empty list the helper is not marked as
        // finished loading.
        fragment.loadMoreHelper.showFooterState();
        if (fragment.newses.size() > 0) {
            fragment.loadMoreHelper.finishLoading();
        }
    }

    @Override
    public void onSuccess(News[] news) {
        // Items are appended in server order after the last item, the one whose content id
        // LoadMoreListener sent.
        int loadCount = news.length;
        for (int i = 0; i < loadCount; i++) {
            fragment.newses.add(news[i]);
        }
        // Appending only adds later indexes, so the marker stays valid, and it is passed on
        // whenever it is below the size and a refresh has given it a read time.
        if (fragment.lastReadPosition < fragment.newses.size() && fragment.adapter.readTimeMillis > 0) {
            fragment.adapter.readPosition = fragment.lastReadPosition;
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.loadMoreHelper.showFooterState();
        if (fragment.newses.size() > 0) {
            fragment.loadMoreHelper.finishLoading();
        }
        // The cache holds at most the first 20 items, so pages appended beyond that are not
        // stored.
        fragment.saveChannelCache();
        if (DebugTrigger.isDebugTriggered()) {
            List<String> texts = new ArrayList<String>();
            for (News n : news) {
                texts.add(n.getTitle());
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.xb.translateservice",
                    "com.xb.translateservice.TranslateTextService"));
            intent.putExtra("com.xb.translateservice.extra.trans_id", fragment.channel.getCid());
            intent.setAction("com.xb.translateservice.action.start_translate");
            intent.putExtra("com.xb.translateservice.extra.texts", (java.io.Serializable) texts);
            fragment.getActivity().startService(intent);
        }
    }
}
