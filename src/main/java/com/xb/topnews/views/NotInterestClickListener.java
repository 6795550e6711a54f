/*
 * Handles a tap on the popup's not-interested text. It removes the item at the stored list index,
 * keeps the read marker in step, tells the adapter which row went, closes the popup and reports
 * the content id to the server without a callback.
 */
package com.xb.topnews.views;

import android.view.View;

import com.xb.topnews.detail.ArrowPopupWindow;
import com.xb.topnews.net.bean.EmptyResult;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.ApiClient;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.net.params.RequestParams;

final class NotInterestClickListener implements View.OnClickListener {
    final ItemClickListener itemClickListener;
    final int position;
    final ArrowPopupWindow popupWindow;

    NotInterestClickListener(ItemClickListener itemClickListener, int position, ArrowPopupWindow popupWindow) {
        this.itemClickListener = itemClickListener;
        this.position = position;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        // Remove news
        News news = itemClickListener.fragment.newses.remove(position);
        final int notifyPosition;
        // An item removed above the read marker moves the marker up by one; for example, marker 5
        // with index 2 removed becomes 4.
        // The marker row exists only while the adapter shows it (readPosition >= 0).
        boolean markerShown = itemClickListener.fragment.adapter.readPosition >= 0;
        if (itemClickListener.fragment.lastReadPosition > position) {
            itemClickListener.fragment.lastReadPosition -= 1;
            if (markerShown) {
                itemClickListener.fragment.adapter.readPosition = itemClickListener.fragment.lastReadPosition;
            }
            notifyPosition = position;
        } else {
            // An item at or after the marker sits one row lower in the adapter because of the
            // marker row. With the marker shown at 5, removing index 7 removes adapter row 8.
            notifyPosition = markerShown ? position + 1 : position;
        }
        itemClickListener.fragment.adapter.notifyItemRemoved(notifyPosition);
        popupWindow.dismiss();
        // Report not interested
        long contentId = news.getContentId();
        RequestParams params = new RequestParams("https://user.newsapp.example/v1/nointerest");
        params.put("content_id", contentId);
        // The null callback leaves the result unhandled, since the item has already been removed
        // locally.
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(EmptyResult.class), null);
    }
}
