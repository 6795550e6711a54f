/*
 * Chooses the request when the footer asks for more. An empty list takes the full refresh path.
 * Otherwise the next page is requested after the last item's content id, and the Call is kept so
 * onDestroyView can cancel it.
 */
package com.xb.topnews.views;

import com.xb.topnews.net.api.NewsApi;
import com.xb.topnews.widget.LoadMoreHelper;

final class LoadMoreListener implements LoadMoreHelper.OnLoadMoreListener {
    LoadMoreListener(NewsListFragment f) {
        fragment = f;
    }

    final NewsListFragment fragment;

    @Override
    public void onLoadMore() {
        if (fragment.newses.size() == 0) {
            fragment.loadNews();
        } else {
            long startID = fragment.newses.get(fragment.newses.size() - 1).getContentId();
            fragment.loadMoreRequest = NewsApi.loadMoreNews(fragment.channel.getCid(), startID, new LoadMoreCallback(fragment));
        }
    }
}
