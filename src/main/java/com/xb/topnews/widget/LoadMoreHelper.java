/*
 * Both public constructors go through the private one, which inflates the footer, and then attach
 * a scroll listener. That listener turns the list's scroll into a last visible position and an
 * item count for checkLoadMore. checkLoadMore and refreshFooter share state and shown: a page is
 * requested only while the footer is shown and idle. The caller must answer each onLoadMore with
 * finishLoading or setNoMore; otherwise state stays loading and no further page is ever requested.
 */
package com.xb.topnews.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xb.tin.R;

/**
 * Paging footer for a list. While the footer is shown and idle, scrolling within threshold rows of
 * the end switches it to loading and asks onLoadMoreListener for the next page; finishLoading()
 * makes it idle again, setNoMore() ends paging. A ListView gets the footer added here; a
 * RecyclerView's adapter places loadMoreView as its last row.
 */
public class LoadMoreHelper {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;

    /** Rows before the last one at which the next page is asked for. */
    public int threshold = 1;
    /** 0 idle, 1 loading, 2 no more. */
    public int state = STATE_IDLE;
    public final View loadMoreView;
    public OnLoadMoreListener onLoadMoreListener;

    private final View progressView;
    private final TextView textView;
    /**
     * Starts false, so the footer stays collapsed and no page is requested until showFooterState
     * or finishLoading is called.
     */
    private boolean shown;

    public LoadMoreHelper(RecyclerView recyclerView, final LinearLayoutManager layoutManager) {
        this(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The item count includes the footer row that the adapter places last.
                checkLoadMore(layoutManager.findLastVisibleItemPosition(), layoutManager.getItemCount());
            }
        });
    }

    public LoadMoreHelper(ListView listView) {
        this((ViewGroup) listView);
        // The footer is added as not selectable, and it counts in the totalCount that onScroll
        // reports.
        listView.addFooterView(loadMoreView, null, false);
        // Replaces any scroll listener the list already had.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // With first 10 and 5 rows visible, the last visible position is 14.
                checkLoadMore(first + visibleCount - 1, totalCount);
            }
        });
    }

    private LoadMoreHelper(ViewGroup list) {
        loadMoreView = LayoutInflater.from(list.getContext()).inflate(R.layout.layout_load_more, list, false);
        progressView = loadMoreView.findViewById(R.id.load_more_progress);
        textView = (TextView) loadMoreView.findViewById(R.id.load_more_text);
        refreshFooter();
    }

    private void checkLoadMore(int lastVisible, int count) {
        // With 20 rows including the footer and a threshold of 1, a page is asked for once
        // position 18 is visible; count 0 never triggers a request.
        if (shown && state == STATE_IDLE && onLoadMoreListener != null && count > 0
                && lastVisible >= count - 1 - threshold) {
            // Switched to loading before the listener runs, so scroll events during onLoadMore
            // cannot ask a second time.
            state = STATE_LOADING;
            refreshFooter();
            onLoadMoreListener.onLoadMore();
        }
    }

    /** Shows the footer in its current state (loading, or no more). */
    public void showFooterState() {
        shown = true;
        refreshFooter();
    }

    public void hideFooter() {
        shown = false;
        refreshFooter();
    }

    /** A page arrived (or failed): paging is idle again and the footer shows. */
    public void finishLoading() {
        // Only loading returns to idle; after setNoMore the state stays no more and paging remains
        // ended.
        if (state == STATE_LOADING) {
            state = STATE_IDLE;
        }
        showFooterState();
    }

    /** No further page: onLoadMore is not called again. */
    public void setNoMore() {
        state = STATE_NO_MORE;
        refreshFooter();
    }

    // The footer collapses by hiding its children: a hidden list row would keep its height.
    private void refreshFooter() {
        // Once there is no more to load the spinner hides, while the text stays visible as long as
        // the footer is shown.
        progressView.setVisibility(shown && state != STATE_NO_MORE ? View.VISIBLE : View.GONE);
        textView.setVisibility(shown ? View.VISIBLE : View.GONE);
        int text = state == STATE_NO_MORE ? R.string.load_more_no_more : R.string.load_more_loading;
        // Text is set only when it differs, which avoids a relayout on every refresh.
        if (!textView.getText().toString().equals(textView.getResources().getString(text))) {
            textView.setText(text);
        }
    }
}
