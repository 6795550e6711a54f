/*
 * Lists viewed-news history in a RecyclerView, grouped into day sections with sticky headers and
 * followed by one footer row. sectionCounts gives how many items each day holds, in the same order
 * as newsList, and getHeaderId and findSection walk it to map a position to its section. Each news
 * item gets a single-image, three-image or big-image row. Binding applies font scale, night
 * dimming and image loading, tags the row with its content id, and shows a checkbox in selection
 * mode. A row tap either toggles that id in selectedIds and reports a selection change, or reports
 * a news click to the listener.
 */
package com.xb.topnews.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.bean.News;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter {

    /**
     * Item counts per day section, in list order; a null entry ends the walk and a zero entry is
     * an empty day.
     */
    private Integer[] sectionCounts;

    private List<News> newsList;

    private AppPreferences settings;

    private int displayMode = AppPreferences.PicMode.MODE_ALWAYS;

    private boolean noImageMode = false;

    public float fontScale = 1.0f;

    public boolean selectionMode;

    public HistoryAdapter(Integer[] sectionCounts, List<News> newsList) {
        this.sectionCounts = sectionCounts;
        this.newsList = newsList;
    }

    /**
     * Walks the sections, accumulating a start offset, and returns {section index, item count}.
     * Example: with counts {3, 2, 4}, position 4 skips section 0 (start becomes 3), falls in [3,
     * 5) and returns {1, 2}. A position past all sections, or one reached only after a null entry,
     * leaves the section at -1.
     */
    public static int[] findSection(Integer[] sectionCounts, int position) {
        int section = -1;
        int itemNum = 0;
        int start = 0;
        for (int i = 0; i < sectionCounts.length; i++) {
            Integer sectionItemCount = sectionCounts[i];
            if (sectionItemCount != null) {
                itemNum = sectionCounts[i];
                if (position >= start && position < start + itemNum) {
                    section = i;
                    break;
                }
                start += itemNum;
            } else {
                break;
            }
        }
        return new int[] {section, itemNum};
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, which is always the last position.
        return newsList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Unlike findSection, this counts only non-empty sections, so their header ids stay
        // consecutive. Example: with counts {0, 2, 3}, position 1 skips the empty first section
        // and returns 0, while findSection gives array index 1 for the title. A position beyond
        // every section, such as the footer, keeps the last non-empty section's id.
        int section = -1;
        int start = 0;
        for (Integer sectionItemCount : sectionCounts) {
            if (sectionItemCount != null) {
                if (sectionItemCount > 0) {
                    section++;
                }
                if (position >= start && position < start + sectionItemCount) {
                    break;
                }
                start += sectionItemCount;
            } else {
                break;
            }
        }
        return section;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_history_header, parent, false);
        return new HistoryHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder headerHolder, int position) {
        HistoryHeaderViewHolder holder = (HistoryHeaderViewHolder) headerHolder;
        // The title uses the raw array index: 0 is today, 1 is yesterday, and above 1 a day format
        // takes the index and item count; -1 leaves the title empty.
        final int[] result = findSection(sectionCounts, position);
        int section = result[0];
        int itemNum = result[1];
        String title = "";
        Context context = holder.itemView.getContext();
        if (section == 0) {
            title = context.getString(R.string.history_today, itemNum);
        } else if (section == 1) {
            title = context.getString(R.string.history_yestoday, itemNum);
        } else if (section > 1) {
            title = context.getString(R.string.history_day_format, section, itemNum);
        }
        holder.title.setText(title);
    }

    private int resolveNewsViewType(int position) {
        // Big-image, album, video and funny-image items share view type 2. Other items use type 1
        // with more than two images and 0 otherwise, as do items with no type. The footer position
        // gets -1, though getItemViewType handles it first.
        int itemType = -1;
        if (position != getItemCount() - 1) {
            News item = newsList.get(position);
            if (item.getItemType() != null) {
                switch (item.getItemType()) {
                    case BIG_IMG:
                    case BIG_ALBUM:
                    case VIDEO:
                    case FUNNY_IMG:
                        itemType = 2;
                        break;
                    default:
                        String[] images = item.getImgList();
                        itemType = (images != null && images.length > 2) ? 1 : 0;
                        break;
                }
            } else {
                itemType = 0;
            }
        }
        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The footer wraps the footerView field, which must be set before the footer row is created.
        if (viewType == FOOTER_VIEW) {
            viewHolder = new RecyclerView.ViewHolder(footerView) {};
        } else {
            // Each layout passes through NewsCursorAdapter.wrapWithCollectionCheck before its
            // holder is built, and onBindViewHolder later looks up iv_collection in that item
            // view. Rows of types 0 to 2 hide their dismiss control.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_news_img_s_1, parent, false);
                NewsViewHolders.SingleImgViewHolder holder = new NewsViewHolders.SingleImgViewHolder(
                        NewsCursorAdapter.wrapWithCollectionCheck(parent.getContext(), view));
                holder.itemView.setOnClickListener(itemClickListener);
                holder.dismissView.setVisibility(View.GONE);
                viewHolder = holder;
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_news_img_s_3, parent, false);
                NewsViewHolders.ThreePicViewHolder holder = new NewsViewHolders.ThreePicViewHolder(
                        NewsCursorAdapter.wrapWithCollectionCheck(parent.getContext(), view));
                holder.itemView.setOnClickListener(itemClickListener);
                holder.dismissView.setVisibility(View.GONE);
                viewHolder = holder;
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_news_img_b, parent, false);
                NewsViewHolders.BigImgViewHolder holder = new NewsViewHolders.BigImgViewHolder(
                        NewsCursorAdapter.wrapWithCollectionCheck(parent.getContext(), view));
                holder.itemView.setOnClickListener(itemClickListener);
                holder.dismissView.setVisibility(View.GONE);
                viewHolder = holder;
            } else if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_news_video, parent, false);
                NewsViewHolders.VideoViewHolder holder = new NewsViewHolders.VideoViewHolder(
                        NewsCursorAdapter.wrapWithCollectionCheck(parent.getContext(), view));
                holder.itemView.setOnClickListener(itemClickListener);
                viewHolder = holder;
            }
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        int finalViewType = -1;
        if (position == getItemCount() - 1) {
            finalViewType = FOOTER_VIEW;
        } else {
            finalViewType = resolveNewsViewType(position);
        }
        return finalViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The settings instance is fetched once, but the dark-theme flag is reread on every bind,
        // so rows pick up a theme change as they rebind.
        if (settings == null) {
            settings = AppPreferences.getInstance(NewsApplication.getInstance());
        }
        boolean nightMode = settings.isDarkTheme();
        if (viewHolder.getItemViewType() != FOOTER_VIEW) {
            // Images load only outside no-image mode and when the layout is not MODE_NEVER.
            boolean loadImage = !noImageMode && displayMode != AppPreferences.PicMode.MODE_NEVER;
            News item = newsList.get(position);
            if (viewHolder instanceof NewsViewHolders.SingleImgViewHolder) {
                NewsViewHolders.SingleImgViewHolder holder = (NewsViewHolders.SingleImgViewHolder) viewHolder;
                holder.setFontScale(fontScale);
                holder.setImageDimmed(nightMode);
                holder.bind(item, loadImage);
            } else if (viewHolder instanceof NewsViewHolders.ThreePicViewHolder) {
                NewsViewHolders.ThreePicViewHolder holder = (NewsViewHolders.ThreePicViewHolder) viewHolder;
                holder.setFontScale(fontScale);
                holder.setImageDimmed(nightMode);
                holder.bind(item, loadImage);
            } else if (viewHolder instanceof NewsViewHolders.BigImgViewHolder) {
                NewsViewHolders.BigImgViewHolder holder = (NewsViewHolders.BigImgViewHolder) viewHolder;
                holder.setFontScale(fontScale);
                holder.setImageDimmed(nightMode);
                holder.bind(item, loadImage);
            } else if (viewHolder instanceof NewsViewHolders.VideoViewHolder) {
                NewsViewHolders.VideoViewHolder holder = (NewsViewHolders.VideoViewHolder) viewHolder;
                holder.setFontScale(fontScale);
                holder.setImageDimmed(nightMode);
                holder.bind(item, loadImage);
            }
            // itemClickListener reads this content id tag, and the same id is matched against
            // selectedIds to choose the checkbox image.
            long id = newsList.get(position).getContentId();
            viewHolder.itemView.setTag(R.id.news_id, id);
            ImageView collectView = (ImageView) viewHolder.itemView.findViewById(R.id.iv_collection);
            if (selectionMode) {
                if (selectedIds.contains(id)) {
                    collectView.setImageResource(R.mipmap.btn_collection_check_on);
                } else {
                    collectView.setImageResource(R.mipmap.btn_collection_check_off);
                }
                collectView.setVisibility(View.VISIBLE);
            } else {
                collectView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置是否为无图模式
     */
    public void setNoImageMode(boolean noImageMode) {
        // Only switching no-image mode off triggers a full refresh; switching it on affects rows
        // as they are next bound.
        if (this.noImageMode != noImageMode) {
            this.noImageMode = noImageMode;
            if (!this.noImageMode) {
                notifyDataSetChanged();
            }
        }
    }

    public static final class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public HistoryHeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In selection mode the tap toggles the id, then every row is redrawn so the
            // checkboxes match; otherwise the id is forwarded as a news click. The cast needs the
            // row to have been bound, since only onBindViewHolder sets this tag.
            long newsId = (Long) view.getTag(R.id.news_id);
            if (selectionMode) {
                if (selectedIds.contains(newsId)) {
                    selectedIds.remove(newsId);
                } else {
                    selectedIds.add(newsId);
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                }
                notifyDataSetChanged();
            } else {
                if (listener != null) {
                    listener.onNewsClick(newsId);
                }
            }
        }
    };

    public void setSelectionMode(boolean selectionMode) {
        // Leaving selection mode discards the selected ids, but no refresh happens here, so
        // visible checkboxes change only once rows are rebound.
        this.selectionMode = selectionMode;
        if (!this.selectionMode) {
            selectedIds.clear();
        }
    }

    /**
     * Keyed by content id rather than by position.
     */
    public Set<Long> selectedIds = new HashSet<>();

    public NewsCursorAdapter.OnNewsActionListener listener;

    public void clearSelection() {
        selectedIds.clear();
    }

    /* footer */

    public View footerView;

    /**
     * -2 keeps the footer apart from the news types 0 to 3 and from the -1 that
     * resolveNewsViewType returns for the last position.
     */
    private static final int FOOTER_VIEW = -2;
}
