/*
 * Builds the block beneath an article: a Facebook share button, a header, and a container for
 * recommended news rows. Callers add rows to the public recommendContainer and attach
 * itemClickListener to them with a News tag. Share clicks and row clicks both go to the single
 * OnActionListener. setFontScale and setThemeDark walk only the rows already present, so rows
 * added later need the current scale and theme applied by the caller.
 */
package com.xb.topnews.detail;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.widget.FontTextView;

/**
 * Used on detail pages.
 */
public final class RecommendHeaderView extends LinearLayout
{
    public LinearLayout recommendContainer;
    public View recommendHeader;
    private View facebookShareView;

    private OnActionListener listener;

    /**
     * Initial value read from the theme preference when the view is built.
     */
    public boolean themeDark = false;
    /**
     * Last scale passed to setFontScale, or 1.0 until then.
     */
    public float fontScale = 1.0F;

    public RecommendHeaderView(Context context)
    {
        super(context);
        inflate(getContext(), R.layout.layout_detail_header_bottomview, this);

        facebookShareView = findViewById(R.id.iv_share_facebook);
        recommendHeader = findViewById(R.id.recommend_header);
        recommendContainer = ((LinearLayout) findViewById(R.id.recommend_container));

        themeDark = AppPreferences.getInstance(NewsApplication.getInstance()).isDarkTheme();

        // Facebook item
        facebookShareView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                {
                    listener.onShareClicked();
                }
            }
        });
    }

    /**
     * Skips the walk when the scale is unchanged. Every row must contain a FontTextView with id
     * tv_title, or the cast or lookup fails.
     */
    public final void setFontScale(float size)
    {
        if (fontScale != size)
        {
            fontScale = size;
            for (int i = 0; i < this.recommendContainer.getChildCount(); i++)
            {
                ((FontTextView)this.recommendContainer.getChildAt(i).findViewById(R.id.tv_title)).setFontScale(this.fontScale);
            }
        }
    }

    public final void setOnActionListener(OnActionListener listener)
    {
        this.listener = listener;
    }

    // Recommend item

    public final void setThemeDark(boolean dark)
    {
        // Row images are drawn at half opacity in the dark theme and full opacity otherwise. Rows
        // without a SimpleDraweeView at sdv_image are skipped.
        for (int i = 0; i < this.recommendContainer.getChildCount(); i++)
        {
            View imageView = this.recommendContainer.getChildAt(i).findViewById(R.id.sdv_image);
            if ((imageView != null) && ((imageView instanceof SimpleDraweeView)))
            {
                ((SimpleDraweeView)imageView).setAlpha(dark ? 0.5F : 1.0F);
            }
        }
    }

    /**
     * Shared by all rows. The clicked view's tag must be a News; a null tag or a missing listener
     * makes the click do nothing.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            News news = (News)view.getTag();
            if (null != news && listener != null)
            {
                listener.onNewsClicked(news);
            }
        }
    };

    public static interface OnActionListener
    {
        public void onShareClicked();
        public void onNewsClicked(News news);
    }
}
