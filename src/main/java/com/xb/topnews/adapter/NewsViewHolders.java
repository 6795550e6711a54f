/*
 * Subclasses each feed row holder to add two view references that are looked up once, at
 * construction, rather than on every bind. The image rows reuse the parent's dismissView, while
 * the video row searches its own tree for it. All four take the info line from R.id.news_bottom.
 */
package com.xb.topnews.adapter;

import android.view.View;

import com.xb.tin.R;

/**
 * The feed's row holders (NewsListAdapter's) as the history and collection lists use them, with
 * the two parts of a row those lists hide: the info line (infoView) and the "not interested"
 * action (actionView, the same view as dismissView; video rows have none and get a hidden one).
 */
public final class NewsViewHolders {

    public static final class SingleImgViewHolder extends NewsListAdapter.SingleImgViewHolder {
        final View infoView;
        final View actionView;

        public SingleImgViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null when the row's layout has no news_bottom, so infoView can
            // be null.
            infoView = itemView.findViewById(R.id.news_bottom);
            // The parent constructor has already run and assigned dismissView, so this is the same
            // view object, not a copy.
            actionView = dismissView;
        }
    }

    public static final class ThreePicViewHolder extends NewsListAdapter.ThreePicViewHolder {
        final View infoView;
        final View actionView;

        public ThreePicViewHolder(View itemView) {
            super(itemView);
            infoView = itemView.findViewById(R.id.news_bottom);
            actionView = dismissView;
        }
    }

    public static final class BigImgViewHolder extends NewsListAdapter.BigImgViewHolder {
        final View infoView;
        final View actionView;

        public BigImgViewHolder(View itemView) {
            super(itemView);
            infoView = itemView.findViewById(R.id.news_bottom);
            actionView = dismissView;
        }
    }

    public static final class VideoViewHolder extends NewsListAdapter.VideoViewHolder {
        final View infoView;
        final View actionView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            infoView = itemView.findViewById(R.id.news_bottom);
            // Looked up by id instead of taken from the parent. It is null if the layout has no
            // tv_dismiss.
            actionView = itemView.findViewById(R.id.tv_dismiss);
        }
    }
}
