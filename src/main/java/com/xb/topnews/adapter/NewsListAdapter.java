/*
 * Turns a list of News items into RecyclerView rows, with an optional marker row at readPosition
 * and an optional footer row after the news. getItemCount, getItemViewType and toDataIndex all
 * work out the row layout from readPosition, footerView and the list size, so changing any of
 * these needs a notify call before the next layout. onCreateViewHolder maps each type number to a
 * layout and holder class and routes the clicks it wires up through clickProxy to
 * onItemClickListener. onBindViewHolder reads the theme, dimmed and displayMode, then calls each
 * holder's setFontScale, setImageDimmed and bind in that order. The four holder classes share the
 * static helpers setTitleRead, loadImage, formatDuration and calcPicWidth, and tag their clickable
 * views with the news content id.
 */
package com.xb.topnews.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xb.tin.R;
import com.xb.topnews.ArticlePositionCache;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.cache.CommonUtils;
import com.xb.topnews.net.bean.Channel;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.widget.FontTextView;

import java.util.List;

public final class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and read on every count and bind, so whoever changes the list must also
     * notify the adapter.
     */
    private List<News> newsList;
    /**
     * Only its cid is read, to choose between the video and big-image layouts for VIDEO items.
     */
    private Channel channel;
    private RecyclerView recyclerView;

    /**
     * Passed to every title through the holders' setFontScale on each bind; a new value shows once
     * rows are rebound.
     */
    public float fontScale = 1.0f;

    /**
     * Read only when the marker row binds, where it is divided by 1000 before being passed to
     * formatTimeAgo.
     */
    public long readTimeMillis = -1;
    /**
     * Adapter position of the marker row; any negative value removes the row from the count and
     * from the index mapping.
     */
    public int readPosition = -1;// 阅读到XX

    /**
     * Gets clicks from the marker row, item bodies and dismiss buttons via clickProxy; news views
     * carry the content id under the R.id.news_id tag, the marker row does not.
     */
    public View.OnClickListener onItemClickListener;

    /**
     * Shown as the last row when non-null; this same view instance becomes the footer holder's
     * itemView.
     */
    public View footerView;

    /**
     * With MODE_NEVER no image is requested unless it is already in the memory cache; any other
     * value leaves images on unless dimmed.
     */
    public int displayMode = AppPreferences.PicMode.MODE_ALWAYS;
    /**
     * Changed only through setDimmed; while true, every row binds with displayImage false.
     */
    private boolean dimmed = false;
    /**
     * Fetched on the first bind and kept after that.
     */
    private AppPreferences displaySettings;

    public NewsListAdapter(RecyclerView recyclerView, Channel channel, List<News> newsList) {
        this.recyclerView = recyclerView;
        this.channel = channel;
        this.newsList = newsList;
    }


    /**
     * Collapses any negative readPosition to -1, which no adapter position equals.
     */
    private int getReadPositionIndex() {       // 阅读到XX的ItemIndex
        return readPosition < 0 ? -1 : readPosition;
    }

    /**
     * This slot is reserved even when footerView is null. The count leaves it out then, so that
     * position is never reached.
     */
    private int getFooterPosition() {          // footerView的ItemIndex
        // With a marker the news rows take one extra slot, so 10 news give footer slot 10 without
        // a marker and 11 with one.
        return readPosition >= 0 ? newsList.size() + 1 : newsList.size();
    }

    @Override
    public int getItemCount() {
        // News count plus one for each of footerView and the marker that is present; 10 news, a
        // footer and readPosition 3 give 12.
        int size = newsList.size();
        if (footerView != null)
            ++size;
        if (readPosition >= 0) {
            ++size;
        }
        return size;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id belongs to a slot rather than to a news item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The numbers returned here are the ones onCreateViewHolder branches on. A number with no
        // branch there gives a null holder.
        if (position == getReadPositionIndex())
            return -1;
        else if (position == getFooterPosition())
            return -2;

        // Reached only for news rows, since the marker and footer slots returned above.
        int dataIndex = toDataIndex(position);
        News news = newsList.get(dataIndex);
        if (news.getItemType() != null) {
            switch (news.getItemType()) {
                case VIDEO:
                    // VIDEO items use the video layout only in the channel whose cid is "1"; in
                    // other channels they share the big-image layout.
                    return TextUtils.equals("1", channel.getCid()) ? 3 : 2;
                case BIG_IMG:
                case BIG_ALBUM:
                case FUNNY_IMG:
                    return 2;
                default:
                    // Only more than two image URLs select the three-picture layout, which
                    // ThreePicViewHolder.bind relies on when it reads the first two entries
                    // without checking.
                    String[] imgUrls = news.getImgList();
                    if (null != imgUrls && imgUrls.length > 2)
                        return 1;
                    else
                        return 0;
            }
        } else {
            // A null item type falls back to the single-image layout.
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached once here; which news a click concerns is read later from the
        // view's R.id.news_id tag, set in bind.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_read_position, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            viewHolder = new RecyclerView.ViewHolder(view) {
            };
            view.setOnClickListener(clickProxy);
        } else if (viewType == -2) {
            // Wraps the caller's footerView itself rather than inflating a new view.
            viewHolder = new RecyclerView.ViewHolder(footerView) {
            };
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_news_img_s_1, parent, false);
            viewHolder = new SingleImgViewHolder(view);
            ((SingleImgViewHolder) viewHolder).contentView.setOnClickListener(clickProxy);
            ((SingleImgViewHolder) viewHolder).dismissView.setOnClickListener(clickProxy);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_news_img_s_3, parent, false);
            viewHolder = new ThreePicViewHolder(view);
            ((ThreePicViewHolder) viewHolder).contentView.setOnClickListener(clickProxy);
            ((ThreePicViewHolder) viewHolder).dismissView.setOnClickListener(clickProxy);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_news_img_b, parent, false);
            viewHolder = new BigImgViewHolder(view);
            ((BigImgViewHolder) viewHolder).contentView.setOnClickListener(clickProxy);
            ((BigImgViewHolder) viewHolder).dismissView.setOnClickListener(clickProxy);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_news_video, parent, false);
            // Only the content view is wired here; VideoViewHolder has no dismiss view.
            viewHolder = new VideoViewHolder(view);
            ((VideoViewHolder) viewHolder).contentView.setOnClickListener(clickProxy);
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Looked up on the first bind and reused afterwards.
        if (null == displaySettings) {
            displaySettings = AppPreferences.getInstance(NewsApplication.getInstance());
        }
        // Dark theme lowers image opacity through setImageDimmed; it is separate from the dimmed
        // field, which only controls loading.
        boolean isNight = displaySettings.isDarkTheme();
        // Marker rows get their text, footer rows are left as given, and every other type binds a
        // news item.
        if (holder.getItemViewType() == -1) {
            Context context = holder.itemView.getContext();
            // The marker's time is divided by 1000 before formatting, while news rows pass
            // getPubUtc unchanged.
            String timePoint = CommonUtils.formatTimeAgo(context, readTimeMillis / 1000);
            // Requires the root of layout_read_position to be a FontTextView, or this cast throws
            // ClassCastException.
            FontTextView tv = (FontTextView) holder.itemView;
            tv.setText(context.getString(R.string.read_time_format, timePoint));
            tv.setFontScale(fontScale);
            Resources.Theme theme = context.getTheme();
            tv.setTheme(theme);
        } else if (holder.getItemViewType() != -2) {
            // Images are off when dimmed or in MODE_NEVER.
            boolean displayImage = !dimmed && displayMode != AppPreferences.PicMode.MODE_NEVER;

            // Mapped from the adapter position this bind was called with, skipping the marker and
            // footer slots.
            int dataIndex = toDataIndex(position);

            News news = newsList.get(dataIndex);
            // Each holder gets setFontScale before bind; SingleImgViewHolder.bind reads the
            // title's font scale to pick its layout, so swapping the order would use the scale
            // left from the previous row.
            if (holder instanceof SingleImgViewHolder) {
                ((SingleImgViewHolder) holder).setFontScale(fontScale);
                ((SingleImgViewHolder) holder).setImageDimmed(isNight);
                ((SingleImgViewHolder) holder).bind(news, displayImage);
            } else if (holder instanceof ThreePicViewHolder) {
                ((ThreePicViewHolder) holder).setFontScale(fontScale);
                ((ThreePicViewHolder) holder).setImageDimmed(isNight);
                ((ThreePicViewHolder) holder).bind(news, displayImage);
            } else if (holder instanceof BigImgViewHolder) {
                ((BigImgViewHolder) holder).setFontScale(fontScale);
                ((BigImgViewHolder) holder).setImageDimmed(isNight);
                ((BigImgViewHolder) holder).bind(news, displayImage);
            } else if (holder instanceof VideoViewHolder) {
                ((VideoViewHolder) holder).setFontScale(fontScale);
                ((VideoViewHolder) holder).setImageDimmed(isNight);
                ((VideoViewHolder) holder).bind(news, displayImage);
            }
        }
    }

    /**
     * Does nothing when the value is unchanged. Switching dimming off rebinds the rows, so those
     * bound without images during the fling get them.
     */
    public void setDimmed(boolean dimmed) {
        if (this.dimmed != dimmed) {
            this.dimmed = dimmed;
            // Turning dimming on does not rebind; only rows bound from then on skip image loading.
            if (!dimmed)
                notifyDataSetChanged();
        }
    }

    // 将列表位置换算为newsList下标（跳过阅读到XX和footerView）
    public int toDataIndex(int position) {
        // Example with 10 news and readPosition 3: the marker sits at 3 and the footer slot at 11,
        // so position 2 maps to 2, position 4 to 3 and position 10 to 9. Without a marker the
        // footer slot is 10 and no news row shifts. Keep readPosition within 0..newsList.size(); a
        // larger value leaves some row mapped past the end of the list.
        int readIndex = getReadPositionIndex();
        int footerIndex = getFooterPosition();
        int minIndex = Math.min(readIndex, footerIndex);
        int maxIndex = Math.max(readIndex, footerIndex);
        int dataIndex = position;
        // Without a marker readIndex is -1, so the else branch runs with maxIndex as the footer
        // slot, and only a position at or past it drops by one.
        if (minIndex >= 0) {
            // Positions before the first special slot keep their index, those between the two
            // slots drop by one, and those at or past the later slot drop by two.
            if (position >= minIndex)
                if (position < maxIndex)
                    dataIndex--;
                else
                    dataIndex -= 2;
        } else if (position >= maxIndex)
            dataIndex--;
        return dataIndex;
    }

    public static int calcPicWidth(Resources res) {
        // Screen width less 38dp, split into three; 1080 px wide at density 3.0 gives (1080 - 114)
        // / 3 = 322 px.
        int screenWidth = res.getDisplayMetrics().widthPixels;
        return (screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12 * 2 + 7 * 2, res.getDisplayMetrics())) / 3;
    }

    /**
     * Row with a title, three equally sized pictures and a meta row; its content and dismiss views
     * carry the content id for clicks.
     */
    public static class ThreePicViewHolder extends
            RecyclerView.ViewHolder {
        View contentView;
        TextView picNumView;
        FontTextView titleView;
        SimpleDraweeView leftPicView;
        SimpleDraweeView middlePicView;
        SimpleDraweeView rightPicView;

        FontTextView sourceView;
        FontTextView timeView;
        FontTextView commentCountView;

        ImageView dismissView;

        public ThreePicViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            titleView = (FontTextView) itemView.findViewById(R.id.tv_title);
            leftPicView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_s_pics0);
            middlePicView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_s_pics1);
            rightPicView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_s_pics2);
            picNumView = (TextView) itemView.findViewById(R.id.tv_pic_num);
            sourceView = (FontTextView) itemView.findViewById(R.id.tv_source);
            commentCountView = (FontTextView) itemView.findViewById(R.id.tv_comment_num);
            timeView = (FontTextView) itemView.findViewById(R.id.tv_time);
            dismissView = (ImageView) itemView.findViewById(R.id.tv_dismiss);
            // Each picture is calcPicWidth wide and that width divided by 1.54 high; 322 px gives
            // 209 px.
            int picWidth = calcPicWidth(itemView.getResources());
            int picHeight = (int) (picWidth / 1.54);
            // The params are changed in place, without setLayoutParams, while the holder is still
            // being created.
            ViewGroup.LayoutParams layoutParams = leftPicView.getLayoutParams();
            layoutParams.width = picWidth;
            layoutParams.height = picHeight;

            layoutParams = middlePicView.getLayoutParams();
            layoutParams.width = picWidth;
            layoutParams.height = picHeight;

            layoutParams = rightPicView.getLayoutParams();
            layoutParams.width = picWidth;
            layoutParams.height = picHeight;
        }

        public void setFontScale(float fontScale) {
            titleView.setFontScale(fontScale);
        }

        public void setImageDimmed(boolean dimmed) {
            // Night theme halves the pictures' opacity.
            float alpha = dimmed ? 0.5f : 1.0f;
            // Only leftPicView is checked because all three views always get the same alpha together.
            if (leftPicView.getAlpha() != alpha) {
                leftPicView.setAlpha(alpha);
                middlePicView.setAlpha(alpha);
                rightPicView.setAlpha(alpha);
            }
        }

        public void bind(News news, boolean displayImage) {
            // Each view is set on every bind, with both branches of each check covered, so nothing
            // from a recycled row's earlier item stays visible.
            titleView.setText(news.getTitle());

            if (news.getPubSource() != null) {
                sourceView.setText(news.getPubSource());
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setVisibility(View.GONE);
            }

            Resources res = itemView.getResources();

            if (news.getCommentNum() > 0) {
                commentCountView.setText(res.getString(R.string.comment_num_format, news.getCommentNum()));
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.GONE);
            }
            timeView.setText(CommonUtils.formatTimeAgo(itemView.getContext(), news.getPubUtc()));

            // Switches the title style only when the read state differs from the one cached on the
            // view.
            setTitleRead(titleView, news.isRead());
            // Both clickable views carry the content id so onItemClickListener can tell which item
            // was hit.
            contentView.setTag(R.id.news_id, news.getContentId());
            dismissView.setTag(R.id.news_id, news.getContentId());

            String[] picsUrl = news.getImgList();
            // One size serves all three requests, since the constructor gave the three pictures
            // equal params.
            ViewGroup.LayoutParams layoutParams = leftPicView.getLayoutParams();
            loadImage(leftPicView, picsUrl[0], displayImage, layoutParams.width, layoutParams.height);

            loadImage(middlePicView, picsUrl[1], displayImage, layoutParams.width, layoutParams.height);

            loadImage(rightPicView, picsUrl.length > 2 ? picsUrl[2] : "", displayImage, layoutParams.width, layoutParams.height);

            // The picture count appears only for SMALL_ALBUM items with more than one picture.
            if (News.ItemType.SMALL_ALBUM == news.getItemType() && news.getPics() != null && news.getPics().length > 1) {
                picNumView.setText(itemView.getResources().getString(R.string.pic_num_format, news.getPics().length));
                picNumView.setVisibility(View.VISIBLE);
            } else {
                picNumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row with a title and one picture to its right, or no picture at all; bind moves the meta row
     * according to title length, font scale and whether an image exists.
     */
    public static class SingleImgViewHolder extends
            RecyclerView.ViewHolder {
        View contentView;
        TextView picNumView;
        FontTextView titleView;
        FontTextView sourceView;
        FontTextView timeView;
        FontTextView commentCountView;
        SimpleDraweeView picView;

        View bottomView;

        ImageView dismissView;

        public SingleImgViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            picView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_s_pic);
            picNumView = (TextView) itemView.findViewById(R.id.tv_pic_num);
            titleView = (FontTextView) itemView.findViewById(R.id.tv_title);

            bottomView = itemView.findViewById(R.id.news_bottom);
            sourceView = (FontTextView) itemView.findViewById(R.id.tv_source);
            commentCountView = (FontTextView) itemView.findViewById(R.id.tv_comment_num);
            timeView = (FontTextView) itemView.findViewById(R.id.tv_time);
            dismissView = (ImageView) itemView.findViewById(R.id.tv_dismiss);

            // Uses the same width and height rule as one column of the three-picture row.
            int picWidth = calcPicWidth(itemView.getResources());
            ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
            layoutParams.width = picWidth;
            layoutParams.height = (int) (picWidth / 1.54);
        }

        public void setFontScale(float fontScale) {
            titleView.setFontScale(fontScale);
        }

        public void setImageDimmed(boolean dimmed) {
            float alpha = dimmed ? 0.5f : 1.0f;
            if (picView.getAlpha() != alpha) {
                picView.setAlpha(alpha);
            }
        }

        public void bind(News news, boolean displayImage) {
            titleView.setText(news.getTitle());

            if (null != news.getPubSource()) {
                sourceView.setText(news.getPubSource());
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setVisibility(View.GONE);
            }
            Resources res = itemView.getResources();
            RelativeLayout.LayoutParams params;
            // 2dp of extra line spacing is added when measuring the title below.
            float additionLineSpacing = 2.0f;
            float additionLineSpacingInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, additionLineSpacing, res.getDisplayMetrics());
            // Read from the title, which onBindViewHolder scaled just before this call; any scale
            // above 1.0 counts as large.
            boolean largeTxtMode = titleView.getFontScale() > 1.0f;

            // Measures the title off screen at the width left beside the picture, screen less 33dp
            // less the picture width, to count its lines before layout; 1080 px at density 3.0
            // leaves 1080 - 99 - 322 = 659 px.
            StaticLayout layout = new StaticLayout(news.getTitle(), titleView.getPaint(),
                    (int)(res.getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, res.getDisplayMetrics()) - calcPicWidth(res)),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, additionLineSpacingInPx, true);
            // Titles over two lines get three lines, and the meta row goes full width under the
            // picture, or under the title in large text mode.
            if (layout.getLineCount() > 2) {
                titleView.setLines(3);
                titleView.setMaxLines(3);
                params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                // addRule with anchor 0 switches a rule off; each branch sets or clears all of
                // ALIGN_BOTTOM, ALIGN_PARENT_RIGHT, LEFT_OF and BELOW, so no rule carries over
                // from a recycled row.
                params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.LEFT_OF, 0);
                params.bottomMargin = 0;

                if (largeTxtMode) {
                    params.addRule(RelativeLayout.BELOW, titleView.getId());
                } else {
                    params.addRule(RelativeLayout.BELOW, picView.getId());
                }
                params.bottomMargin = 0;

                params = (RelativeLayout.LayoutParams) picView.getLayoutParams();
                params.bottomMargin = 0;
            } else {
                // Titles of up to two lines get two lines; in large text mode the meta row still
                // goes full width under the picture.
                titleView.setLines(2);
                titleView.setMaxLines(2);
                if (largeTxtMode) {
                    params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.LEFT_OF, 0);
                    params.addRule(RelativeLayout.BELOW, picView.getId());
                    params.bottomMargin = 0;

                    params = (RelativeLayout.LayoutParams) picView.getLayoutParams();
                    params.bottomMargin = 0;
                } else {
                    // Normal text with a short title puts the meta row left of the picture,
                    // bottom-aligned to it with a -14dp margin, and gives the picture a 12dp
                    // bottom margin; the other branches reset both margins to 0.
                    params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.LEFT_OF, picView.getId());
                    params.addRule(RelativeLayout.BELOW, 0);

                    params.addRule(RelativeLayout.ALIGN_BOTTOM, picView.getId());
                    params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -14, res.getDisplayMetrics());

                    params = (RelativeLayout.LayoutParams) picView.getLayoutParams();
                    params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, res.getDisplayMetrics());
                }
            }

            if (news.getCommentNum() > 0) {
                commentCountView.setText(res.getString(R.string.comment_num_format, news.getCommentNum()));
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.GONE);
            }
            timeView.setText(CommonUtils.formatTimeAgo(itemView.getContext(), news.getPubUtc()));

            setTitleRead(titleView, news.isRead());
            contentView.setTag(R.id.news_id, news.getContentId());
            dismissView.setTag(R.id.news_id, news.getContentId());

            String[] imgUrls = news.getImgList();
            // A row with images sizes the picture back to calcPicWidth, with a 15dp right margin,
            // if an image-less item had collapsed it.
            if (!ArrayUtils.isEmpty(imgUrls)) {
                params = (RelativeLayout.LayoutParams) picView.getLayoutParams();

                int picWidth = calcPicWidth(itemView.getResources());
                if (params.width != picWidth) {
                    params.width = picWidth;
                    params.height = (int) (picWidth / 1.54);
                    params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, res.getDisplayMetrics());
                    picView.setLayoutParams(params);
                }
                // The request size comes from the picture's current params, which by now follow
                // calcPicWidth.
                loadImage(picView, imgUrls[0], displayImage, params.width, params.height);

                if (News.ItemType.SMALL_ALBUM == news.getItemType() && news.getPics() != null && news.getPics().length > 1) {
                    picNumView.setText(itemView.getResources().getString(R.string.pic_num_format, news.getPics().length));
                    picNumView.setVisibility(View.VISIBLE);
                } else {
                    picNumView.setVisibility(View.GONE);
                }
            } else {
                picNumView.setVisibility(View.GONE);
                // setLines(1) fixes the title at one line and setMaxLines(3) then raises the upper
                // bound, so the title takes one to three lines, overriding the count chosen above.
                titleView.setLines(1);
                titleView.setMaxLines(3);

                // Without a picture the meta row sits full width under the title, whatever the
                // branches above set.
                params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.LEFT_OF, 0);
                params.addRule(RelativeLayout.BELOW, titleView.getId());
                params.bottomMargin = 0;

                params = (RelativeLayout.LayoutParams) picView.getLayoutParams();
                // Collapses the picture to zero size once; later image-less binds find width 0 and
                // skip setLayoutParams.
                if (params.width != 0) {
                    params.width = 0;
                    params.height = 0;
                    params.rightMargin = 0;
                    picView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Row with one wide picture and overlays for video, GIF, duration and picture count; the
     * picture height depends on the item type.
     */
    public static class BigImgViewHolder extends
            RecyclerView.ViewHolder {
        View contentView;
        TextView picNumView;
        FontTextView titleView;
        FontTextView sourceView;
        FontTextView timeView;
        FontTextView commentCountView;
        FontTextView durationView;
        SimpleDraweeView picView;

        View videoIndicator;
        View gifIndicator;

        ImageView dismissView;

        public BigImgViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            titleView = (FontTextView) itemView.findViewById(R.id.tv_title);
            picView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_b_pic);

            gifIndicator = itemView.findViewById(R.id.gif_indicator);
            videoIndicator = itemView.findViewById(R.id.video_indicator);

            picNumView = (TextView) itemView.findViewById(R.id.tv_pic_num);
            durationView = (FontTextView) itemView.findViewById(R.id.tv_duration);
            sourceView = (FontTextView) itemView.findViewById(R.id.tv_source);
            commentCountView = (FontTextView) itemView.findViewById(R.id.tv_comment_num);
            timeView = (FontTextView) itemView.findViewById(R.id.tv_time);
            dismissView = (ImageView) itemView.findViewById(R.id.tv_dismiss);
        }

        public void setFontScale(float fontScale) {
            titleView.setFontScale(fontScale);
        }

        public void setImageDimmed(boolean dimmed) {
            float alpha = dimmed ? 0.5f : 1.0f;
            if (picView.getAlpha() != alpha) {
                picView.setAlpha(alpha);
            }
        }

        public void bind(News news, boolean displayImage) {
            titleView.setText(news.getTitle());

            if (news.getPubSource() != null) {
                sourceView.setText(news.getPubSource());
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setVisibility(View.GONE);
            }

            Resources res = itemView.getResources();

            if (news.getCommentNum() > 0) {
                commentCountView.setText(res.getString(R.string.comment_num_format, news.getCommentNum()));
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.GONE);
            }
            timeView.setText(CommonUtils.formatTimeAgo(itemView.getContext(), news.getPubUtc()));

            setTitleRead(titleView, news.isRead());
            contentView.setTag(R.id.news_id, news.getContentId());
            dismissView.setTag(R.id.news_id, news.getContentId());

            // Screen width less 30dp; 1080 px at density 3.0 gives 990 px.
            int picWidth = res.getDisplayMetrics().widthPixels
                    - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15 * 2, res.getDisplayMetrics());

            // FUNNY_IMG items whose large picture has positive width and height take the row
            // height from that picture's aspect ratio.
            if (News.ItemType.FUNNY_IMG == news.getItemType() && news.getPics() != null
                    && news.getPics().length > 0 && news.getPics()[0].getLarge() != null &&
                    news.getPics()[0].getLarge().getH() > 0 && news.getPics()[0].getLarge().getW() > 0) {

                News.NewsPic.PicIteam pic = news.getPics()[0].getLarge();
                float ratio = pic.getH() / (float) pic.getW();
                float minRatio = 0.5f;
                float maxRatio = 2.0f;
                // The h/w ratio is clamped to 0.5..2.0; a picture 400 wide and 1200 high gives
                // 3.0, clamped to 2.0, so 990 px wide becomes 1980 px high.
                ratio = Math.min(Math.max(ratio, minRatio), maxRatio);

                int picHeight = (int) (picWidth * ratio);
                ViewGroup.LayoutParams picLayoutParams = picView.getLayoutParams();
                // setLayoutParams, which requests a new layout, is called only when the height
                // really changes.
                if (picLayoutParams.height != picHeight) {
                    picLayoutParams.height = picHeight;
                    picView.setLayoutParams(picLayoutParams);
                }
            } else {
                // Other items use width / 1.79; 990 px gives 553 px.
                int picHeight = (int) (picWidth / 1.79);
                ViewGroup.LayoutParams picLayoutParams = picView.getLayoutParams();
                if (picLayoutParams.height != picHeight) {
                    picLayoutParams.height = picHeight;
                    picView.setLayoutParams(picLayoutParams);
                }
            }
            String url = null;
            boolean isGif = false;
            // The GIF flag comes from the large picture's URL suffix, even when the image list
            // below replaces the URL that is loaded.
            if (News.ItemType.FUNNY_IMG == news.getItemType() && !ArrayUtils.isEmpty(news.getPics()) && news.getPics()[0].getLarge() != null) {
                News.NewsPic.PicIteam picItem = news.getPics()[0].getLarge();
                url = picItem.getUrl();
                isGif = url.endsWith(".gif");
            }
            // The first image list entry wins over the large picture's URL; with neither source,
            // url stays null.
            if (!ArrayUtils.isEmpty(news.getImgList())) {
                url = news.getImgList()[0];
            } else if (!ArrayUtils.isEmpty(news.getPics())) {
                if (news.getPics()[0].getLarge() != null) {
                    News.NewsPic.PicIteam picItem = news.getPics()[0].getLarge();
                    url = picItem.getUrl();
                }
            }

            // Video rows show the video indicator and a duration only when it is positive; GIF
            // rows show only the GIF indicator; INVISIBLE keeps each overlay's space while hidden.
            if (News.ItemType.VIDEO.equals(news.getItemType())) {
                News.VideoDesc videoDesc = news.getVideoDesc();
                if (videoDesc != null && videoDesc.getDuration() > 0) {
                    durationView.setText(NewsListAdapter.formatDuration(videoDesc.getDuration()));
                    durationView.setVisibility(View.VISIBLE);
                } else {
                    durationView.setVisibility(View.GONE);
                }
                videoIndicator.setVisibility(View.VISIBLE);
                gifIndicator.setVisibility(View.INVISIBLE);
            } else if (isGif) {
                videoIndicator.setVisibility(View.INVISIBLE);
                durationView.setVisibility(View.INVISIBLE);

                gifIndicator.setVisibility(View.VISIBLE);
            } else {
                videoIndicator.setVisibility(View.INVISIBLE);
                durationView.setVisibility(View.INVISIBLE);
                gifIndicator.setVisibility(View.INVISIBLE);
            }

            // The picture count shows for BIG_IMG and FUNNY_IMG items with more than one picture.
            if ((News.ItemType.BIG_IMG == news.getItemType() || News.ItemType.FUNNY_IMG == news.getItemType())
                    && news.getPics() != null && news.getPics().length > 1) {
                picNumView.setText(itemView.getResources().getString(R.string.pic_num_format, news.getPics().length));
                picNumView.setVisibility(View.VISIBLE);
            } else {
                picNumView.setVisibility(View.GONE);
            }

            // loadImage stores the requested URL as picView's tag, so an unchanged URL skips the
            // cache call and the reload.
            if (!TextUtils.equals(url, (String) picView.getTag())) {
                ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
                ArticlePositionCache.put(url, picWidth, layoutParams.height);
                // Requested at the computed width and the height just set above.
                loadImage(picView, url, displayImage, picWidth, layoutParams.height);
            }
        }
    }

    /**
     * Row with a full-width video cover, duration, author logo and name, and an indicator whose
     * top margin follows the cover height.
     */
    public static class VideoViewHolder extends
            RecyclerView.ViewHolder {
        View contentView;
        FontTextView titleView;
        FontTextView timeView;
        FontTextView commentCountView;
        SimpleDraweeView picView;

        View videoIndicator;
        SimpleDraweeView authorLogoView;
        FontTextView authorNameView;
        FontTextView durationView;

        /**
         * Cover size is fixed per holder when it is built, from the screen width, so binds never
         * recompute it.
         */
        private int imageWidth;
        private int imageHeight;

        public VideoViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            picView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_b_pic);
            durationView = (FontTextView) itemView.findViewById(R.id.tv_duration);
            titleView = (FontTextView) itemView.findViewById(R.id.tv_title);

            videoIndicator = itemView.findViewById(R.id.video_indicator);
            authorLogoView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_author_logo);
            authorNameView = (FontTextView) itemView.findViewById(R.id.tv_author_name);

            contentView = itemView.findViewById(R.id.content);
            commentCountView = (FontTextView) itemView.findViewById(R.id.tv_comment_num);
            timeView = (FontTextView) itemView.findViewById(R.id.tv_time);

            // Screen width by width / 1.79; 1080 px gives 603 px.
            imageWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            imageHeight = (int) (imageWidth / 1.79);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoIndicator.getLayoutParams();
            // Top margin is half of the cover height less 40dp; at 1080 px and density 3.0 that is
            // (603 - 120) / 2 = 241 px.
            int margin = imageHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, itemView.getResources().getDisplayMetrics());
            layoutParams.topMargin = margin / 2;
        }

        public void setFontScale(float fontScale) {
            titleView.setFontScale(fontScale);
        }

        public void setImageDimmed(boolean dimmed) {
            float alpha = dimmed ? 0.5f : 1.0f;
            if (picView.getAlpha() != alpha) {
                picView.setAlpha(alpha);
            }
        }

        public void bind(News news, boolean displayImage) {
            titleView.setText(news.getTitle());

            String[] urls = news.getImgList();
            // The first image list entry, or an empty string when the list is null or empty.
            String picUrl = (null != urls && urls.length > 0) ? urls[0] : "";
            loadImage(picView, picUrl, displayImage, imageWidth, imageHeight);

            News.VideoDesc videoDesc = news.getVideoDesc();
            if (videoDesc != null) {
                if (videoDesc.getDuration() > 0) {
                    durationView.setText(formatDuration(videoDesc.getDuration()));
                    durationView.setVisibility(View.VISIBLE);
                } else {
                    durationView.setVisibility(View.GONE);
                }

                authorNameView.setText(videoDesc.getName());

                String logo = videoDesc.getUrl() != null ? videoDesc.getUrl() : "";
                // Width and height of 0 make loadImage request the logo without resize options.
                loadImage(authorLogoView, logo, displayImage, 0, 0);
            } else {
                // Without a video description the duration, author name and logo are all cleared,
                // so a recycled row shows none of the earlier item's.
                durationView.setVisibility(View.GONE);
                authorNameView.setText("");

                loadImage(authorLogoView, "", displayImage, 0, 0);
            }

            Resources res = itemView.getResources();
            if (news.getCommentNum() > 0) {
                commentCountView.setText(res.getString(R.string.comment_num_format, news.getCommentNum()));
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.GONE);
            }

            timeView.setText(CommonUtils.formatTimeAgo(itemView.getContext(), news.getPubUtc()));

            // Only contentView gets the content id, as this layout has no dismiss view.
            contentView.setTag(R.id.news_id, news.getContentId());
        }
    }

    /**
     * Caches the applied read state in the R.id.news_readed tag and calls setTextAppearance only
     * when it changes; a view with no tag counts as unread, so an unread title keeps its layout
     * style on first bind.
     */
    public static void setTitleRead(TextView titleView, boolean isRead) {
        Object tag = titleView.getTag(R.id.news_readed);
        boolean lastReadState = tag != null ? (Boolean) tag : false;
        if (isRead != lastReadState) {
            if (isRead)
                titleView.setTextAppearance(titleView.getContext(), R.style.TitleText_Read);
            else
                titleView.setTextAppearance(titleView.getContext(), R.style.TitleText);
            titleView.setTag(R.id.news_readed, isRead);
        }
    }

    public static void loadImage(SimpleDraweeView view, String url, boolean displayImage, int width, int height) {
        // The view's plain tag records the URL last requested; the same URL returns early, so
        // rebinding an unchanged item does not restart its load.
        Object tag = view.getTag();
        if (tag != null && TextUtils.equals((String) tag, url))
            return;

        Uri uri = url != null ? Uri.parse(url) : null;
        // An image already in Fresco's bitmap memory cache is shown even when displayImage is
        // false.
        boolean isCached = uri != null && ImagePipelineFactory.getInstance().getImagePipeline().isInBitmapMemoryCache(uri);
        if (displayImage || isCached) {
            // The tag is set only when a controller is installed, so a row skipped while images
            // were off still loads once they are on.
            view.setTag(url);

            // Progress and placeholder images are cleared for every new request.
            view.getHierarchy().setProgressBarImage(null);
            view.getHierarchy().setPlaceholderImage(null);

            ImageRequest imageRequest = null;
            if (uri != null) {
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                ResizeOptions resizeOptions = null;
                // Resize options are used only when both sides are positive; the author logo
                // passes 0 and 0.
                if (width > 0 && height > 0) {
                    resizeOptions = new ResizeOptions(width, height);
                }
                requestBuilder.setResizeOptions(resizeOptions);
                imageRequest = requestBuilder.build();
            }
            // Animations such as GIFs do not play by themselves, and the view's current controller
            // is passed as the old one for reuse.
            view.setController(Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(false).setImageRequest(imageRequest).setOldController(view.getController()).build());
        } else {
            // Clears both tag and controller, so the view shows nothing and a later call does not
            // hit the early return.
            view.setTag(null);
            view.setController(null);
        }
    }

    /**
     * Treats duration as seconds: 3725 gives 1 h, 2 min, 5 s, so "01:02:05"; 125 gives "02:05"; a
     * negative value gives "N/A".
     */
    public static String formatDuration(long duration) {
        String text;

        if (duration < 0) {
            text = "N/A";
        } else {
            int hours = (int) (duration / 3600);
            int minutes = (int) (duration % 3600 / 60);
            int seconds = (int) (duration % 60);
            text = hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
        }

        return text;
    }

    /**
     * Built with the adapter and shared by all rows; it reads onItemClickListener at click time,
     * so the listener may be set or replaced after holders exist, and while it is null clicks are
     * ignored.
     */
    private View.OnClickListener clickProxy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null)
                onItemClickListener.onClick(v);
        }
    };
}
