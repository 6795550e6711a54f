package com.xb.topnews.views;

import android.support.v7.widget.RecyclerView;

/**
 * Dims the adapter's rows while the list settles and restores them once it is idle.
 */
final class ScrollListener extends RecyclerView.OnScrollListener {

    ScrollListener(NewsListFragment f) {
        fragment = f;
    }

    final NewsListFragment fragment;
    private boolean wasDragging = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 2 = settling, 0 = idle
        if (newState == 2) {
            wasDragging = true;
            fragment.adapter.setDimmed(true);
        } else if (wasDragging && newState == 0) {
            // Undims only after a settle this listener saw, so an idle state that follows a drag
            // alone does not undim.
            wasDragging = false;
            fragment.adapter.setDimmed(false);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
