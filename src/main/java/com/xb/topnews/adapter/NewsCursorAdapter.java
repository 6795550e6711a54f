/*
 * Binds rows of a news cursor to one of four RecyclerView layouts, each wrapped with a check image
 * for multi-selection. getItemViewType reads item_type and img_list from the cursor to pick the
 * layout. onCreateViewHolder builds the matching holder with one shared click listener, and
 * bindView parses the news JSON and fills the holder. The click listener and bindView share
 * selectMode and selectedIds: the listener toggles ids and notifies OnNewsActionListener, and
 * bindView draws the check image from them.
 */
package com.xb.topnews.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonSyntaxException;
import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.GsonHolder;

import java.util.HashSet;
import java.util.Set;

public final class NewsCursorAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {
    /**
     * Optional; every call into it is guarded by a null check.
     */
    public OnNewsActionListener listener;
    /**
     * Fetched on the first bind from the application instance, then reused.
     */
    private AppPreferences settings;
    private float fontScale = 1.0f;
    /**
     * With these defaults, MODE_ALWAYS and false, bindView computes showImage as true.
     */
    private int displayMode = AppPreferences.PicMode.MODE_ALWAYS;
    private boolean noImageMode = false;

    public NewsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public boolean selectMode;
    /**
     * Holds content_id values as boxed Longs; clicks add or remove them, and bindView reads them
     * to draw each check image.
     */
    public Set<Long> selectedIds = new HashSet<>();

    /**
     * Turning select mode off also empties the selection. Unlike a click, this does not call
     * notifyDataSetChanged().
     */
    public void setSelectMode(boolean enable) {
        selectMode = enable;
        if(!selectMode) {
            selectedIds.clear();
        }
    }

    /**
     * Unlike a click, this neither notifies the listener nor refreshes the rows.
     */
    public void clearSelection() {
        selectedIds.clear();
    }

    /**
     * @return 包装上收藏选择
     */
    public static View wrapWithCollectionCheck(Context context, View row) {
        row.setBackgroundColor(Color.TRANSPARENT);
        // Inflated without a parent, so the caller's RecyclerView supplies the layout params of
        // the returned wrapper.
        LinearLayout collectParent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.collection_linearlayout,null,false);
        ImageView checkView = new ImageView(context);
        // bindView finds the check image by this id in every row.
        checkView.setId(R.id.iv_collection);
        checkView.setImageResource(R.mipmap.btn_collection_check_off);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = margin;
        // The check image is added first, so it sits before the row, with a 10dp left margin
        // converted to pixels for the screen density.
        collectParent.addView(checkView,lp);
        collectParent.addView(row);
        return collectParent;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id comes from the tag bindView sets, which is the row's content_id.
            long newsId = (Long) v.getTag(R.id.news_id);
            if(selectMode) {
                if(selectedIds.contains(newsId)) {
                    selectedIds.remove(newsId);
                } else {
                    selectedIds.add(newsId);
                }
                if(listener != null) {
                    listener.onSelectionChanged();
                }
                // Redraws all rows so the toggled check image is updated.
                notifyDataSetChanged();
            } else {
                if (listener != null) {
                    listener.onNewsClick(newsId);
                }
            }
        }
    };

    @Override
    public final long getItemId(int position) {
        // Ids are adapter positions, not news ids, so they change when rows shift.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types are 0 single image, 1 three pictures, 2 big image and 3 video. Each wraps its
        // inflated row with the check image and hides the action view, and all but video also hide
        // the info view.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news_img_s_1, parent, false);
            view = wrapWithCollectionCheck(parent.getContext(), view);
            NewsViewHolders.SingleImgViewHolder holder = new NewsViewHolders.SingleImgViewHolder(view);
            holder.itemView.setOnClickListener(clickListener);
            holder.infoView.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.GONE);
            return holder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news_img_s_3, parent, false);
            view = wrapWithCollectionCheck(parent.getContext(), view);
            NewsViewHolders.ThreePicViewHolder holder = new NewsViewHolders.ThreePicViewHolder(view);
            holder.itemView.setOnClickListener(clickListener);
            holder.infoView.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.GONE);
            return holder;
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news_img_b, parent, false);
            view = wrapWithCollectionCheck(parent.getContext(), view);
            NewsViewHolders.BigImgViewHolder holder = new NewsViewHolders.BigImgViewHolder(view);
            holder.itemView.setOnClickListener(clickListener);
            holder.infoView.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.GONE);
            return holder;
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news_video, parent, false);
            view = wrapWithCollectionCheck(parent.getContext(), view);
            NewsViewHolders.VideoViewHolder holder = new NewsViewHolders.VideoViewHolder(view);
            holder.itemView.setOnClickListener(clickListener);
            holder.actionView.setVisibility(View.GONE);
            return holder;
        }
        return null;
    }

    public final void setFontScale(float fontScale) {
        // Only a changed scale triggers a full redraw; passing the current value does nothing.
        if (this.fontScale != fontScale) {
            this.fontScale = fontScale;
            notifyDataSetChanged();
        }
    }

    @Override
    public final void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        // Each row must supply a news column with JSON and a content_id column with the id.
        String newsJson = cursor.getString(cursor.getColumnIndex("news"));
        long newsId = cursor.getLong(cursor.getColumnIndex("content_id"));
        News news = null;
        try {
            news = GsonHolder.gson.fromJson(newsJson, News.class);
        } catch (JsonSyntaxException ignored) {
        }
        // Unparseable or null JSON returns early, leaving the holder's content, tag and check
        // image as they were.
        if (news == null) {
            return;
        }

        if(settings == null) {
            settings = AppPreferences.getInstance(NewsApplication.getInstance());
        }
        // In the dark theme, images are dimmed in every holder type.
        boolean dimmed = settings.isDarkTheme();
        // Images show unless no-image mode is on or the display mode is MODE_NEVER.
        boolean showImage = !noImageMode &&
                this.displayMode != AppPreferences.PicMode.MODE_NEVER;

        cursor.getPosition();
        // Every holder type gets the same three calls in the same order: font scale, then dimming,
        // then bind with the image flag.
        if (holder instanceof NewsViewHolders.SingleImgViewHolder) {
            NewsViewHolders.SingleImgViewHolder newsHolder = (NewsViewHolders.SingleImgViewHolder) holder;
            newsHolder.setFontScale(fontScale);
            newsHolder.setImageDimmed(dimmed);
            newsHolder.bind(news, showImage);
        } else if (holder instanceof NewsViewHolders.ThreePicViewHolder) {
            NewsViewHolders.ThreePicViewHolder newsHolder = (NewsViewHolders.ThreePicViewHolder) holder;
            newsHolder.setFontScale(fontScale);
            newsHolder.setImageDimmed(dimmed);
            newsHolder.bind(news, showImage);
        } else if (holder instanceof NewsViewHolders.BigImgViewHolder) {
            NewsViewHolders.BigImgViewHolder newsHolder = (NewsViewHolders.BigImgViewHolder) holder;
            newsHolder.setFontScale(fontScale);
            newsHolder.setImageDimmed(dimmed);
            newsHolder.bind(news, showImage);
        } else if (holder instanceof NewsViewHolders.VideoViewHolder) {
            NewsViewHolders.VideoViewHolder newsHolder = (NewsViewHolders.VideoViewHolder) holder;
            newsHolder.setFontScale(fontScale);
            newsHolder.setImageDimmed(dimmed);
            newsHolder.bind(news, showImage);
        }
        // Set on each bind, so the shared click listener reads this row's content_id.
        holder.itemView.setTag(R.id.news_id, newsId);
        // Every holder from onCreateViewHolder wraps its row with this check image, so the lookup
        // finds it.
        ImageView collectView = (ImageView) holder.itemView.findViewById(R.id.iv_collection);
        if(selectMode) {
            if(selectedIds.contains(newsId)) {
                collectView.setImageResource(R.mipmap.btn_collection_check_on);
            } else {
                collectView.setImageResource(R.mipmap.btn_collection_check_off);
            }
            collectView.setVisibility(View.VISIBLE);
        } else {
            collectView.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        Cursor cursor = this.cursor;
        // moveToPosition moves the same cursor that binding uses; a null cursor or an unreachable
        // position gives type 0.
        if (cursor != null && cursor.moveToPosition(position)) {
            // item_type serves as an index into News.ItemType.values(), so it must be a valid
            // ordinal of that enum.
            int itemType = cursor.getInt(cursor.getColumnIndex("item_type"));
            String imgList = cursor.getString(cursor.getColumnIndex("img_list"));
            // An empty or null img_list means no images; otherwise it is split on commas, so "a,b"
            // counts as two.
            String[] images = TextUtils.isEmpty(imgList) ? new String[0] : imgList.split(",");
            // Big and funny images get the big layout, 2, when ArrayUtils.isEmpty finds images and
            // the single-image layout, 0, when it does not; video also maps to 2.
            if (News.ItemType.values()[itemType] == News.ItemType.BIG_IMG
                    || News.ItemType.values()[itemType] == News.ItemType.FUNNY_IMG) {
                if (ArrayUtils.isEmpty(images)) {
                    return 0;
                }
                return 2;
            } else if(News.ItemType.values()[itemType] == News.ItemType.VIDEO) {
                return 2;
            } else {
                // More than two images selects the three-picture layout. For example, "a,b,c"
                // gives 1 and "a,b" gives 0.
                return images.length > 2 ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * onNewsClick fires only outside select mode; onSelectionChanged fires after each toggle
     * inside it.
     */
    public interface OnNewsActionListener {
        void onNewsClick(long newsId);

        void onSelectionChanged();
    }
}
