/*
 * Dims the adapter's rows while a fling settles and restores them once that scroll comes to rest.
 * Because of the flag, only an idle state that follows settling undims, so a drag released without
 * a fling leaves the state alone.
 */
package com.xb.topnews.views;

import android.support.v7.widget.RecyclerView;

final class ScrollListener extends RecyclerView.OnScrollListener {

    ScrollListener(NewsListFragment f) {
        fragment = f;
    }

    final NewsListFragment fragment;
    private boolean wasSettling = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            wasSettling = true;
            fragment.adapter.setDimmed(true);
        } else if (wasSettling && newState == RecyclerView.SCROLL_STATE_IDLE) {
            wasSettling = false;
            fragment.adapter.setDimmed(false);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
