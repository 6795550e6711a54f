/*
 * First-run guide showing three full-screen images in a ViewPager with a fixed indicator strip.
 * shouldShowGuide reports true until onCreate stores guide_version 1, which happens as soon as the
 * guide opens. The skip button, the finish button and a tap on the last image all go through
 * onBackPressed, as does the back key, and it starts the follow-up intent passed in
 * "extra.guide_next_intent" and finishes. onCreate also starts a deferred deep-link fetch, whose
 * activity reference onDestroy clears.
 */
package com.xb.topnews.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.xb.tin.R;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.deeplink.DeferredDeepLinkFetcher;

public class GuideActivity extends BaseActivity {

    public static boolean shouldShowGuide(Context context) {
        // A missing value reads as 0, so a fresh install shows the guide; any stored value above 0
        // hides it.
        return AppPreferences.getInstance(context).getInt("guide_version", 0) <= 0;
    }

    /**
     * Order of the pages; its length drives the page count and the last-page checks below.
     */
    private static int[] guideImages = {
            R.mipmap.guide1,
            R.mipmap.guide2,
            R.mipmap.guide3,
    };

    private ViewPager viewPager;
    private IndicatorViewPager indicator;

    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public int getItemPosition() {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public View getViewForPage(int position, View contentView, ViewGroup container) {
            // A recycled page view is reused as is; the image, visibility and both click listeners
            // are reset on every bind, so stale state from another position does not survive.
            if (contentView == null) {
                contentView = getLayoutInflater().inflate(R.layout.pageitem_guide, container, false);
                contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT));
            }

            ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_image);
            View finishButton = contentView.findViewById(R.id.btn_finish);
            // The finish button appears only on the last page; with three images that is position
            // 2.
            finishButton.setVisibility(position == (guideImages.length - 1) ? View.VISIBLE : View.GONE);
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            imageView.setImageResource(guideImages[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the pager's current item rather than the bound position: from 0 a tap
                    // moves to 1, from 1 to 2, and at 2 it leaves the guide.
                    int currentPosition = viewPager.getCurrentItem();
                    if (currentPosition >= 0 && currentPosition < guideImages.length - 1) {
                        viewPager.setCurrentItem(currentPosition + 1, true);
                    } else if (currentPosition == guideImages.length - 1) {
                        onBackPressed();
                    }
                }
            });

            return contentView;
        }

        @Override
        public View getViewForTab(View convertView, ViewGroup container) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.pageitem_guide_indicator, container, false);
            }
            return convertView;
        }
    };

    @Override
    public void onBackPressed() {
        // The next screen comes from the launching intent and is started before this one finishes,
        // so the guide is never left with nothing behind it.
        Intent next = getIntent().getParcelableExtra("extra.guide_next_intent");
        startActivity(next);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // Sticky immersive mode hides the status and navigation bars, which reappear only briefly
        // on a swipe from the edge.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_guide);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        FixedIndicatorView fixedIndicatorView = (FixedIndicatorView) findViewById(R.id.guide_indicator);
        indicator = new IndicatorViewPager(fixedIndicatorView, viewPager);
        indicator.setAdapter(adapter);

        Button skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Written on open, not on completion, so leaving early still counts as having seen the
        // guide.
        AppPreferences.getInstance(getApplicationContext()).putInt("guide_version", 1);

        deepLinkFetcher = new DeferredDeepLinkFetcher(this);
        deepLinkFetcher.fetchDeferredDeepLinks();
    }

    private DeferredDeepLinkFetcher deepLinkFetcher;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fetcher's activity reference and the fetcher itself once the screen is gone.
        deepLinkFetcher.activityRef.clear();
        deepLinkFetcher = null;
    }
}
