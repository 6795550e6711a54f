/*
 * Stand-in for the ViewPagerIndicator library's IndicatorViewPager (not served): it joins an
 * indicator row (FixedIndicatorView) and a ViewPager. With setAdapter the pager gets a recycling
 * adapter over the page views, the row gets one tab view per page, and the tab of the current page
 * is kept selected. IndicatorPagerAdapter is the adapter type; IndicatorViewPagerAdapter is its
 * base class.
 */
package com.shizhefei.view.indicator;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.pager.RecyclingPagerAdapter;

public class IndicatorViewPager {
    private final FixedIndicatorView indicator;
    private final ViewPager viewPager;

    public IndicatorViewPager(FixedIndicatorView indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setAdapter(final IndicatorPagerAdapter adapter) {
        viewPager.setAdapter(new RecyclingPagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public int getItemPosition(Object object) {
                return adapter.getItemPosition();
            }

            @Override
            public View getView(int position, View contentView, ViewGroup container) {
                return adapter.getViewForPage(position, contentView, container);
            }
        });
        indicator.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Tabs get no position and no click handling here, while the library's getViewForTab
            // takes each tab's position and tapping a tab switches the page.
            indicator.addView(adapter.getViewForTab(null, indicator));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setSelected(i == position);
        }
    }

    public interface IndicatorPagerAdapter {
        int getCount();

        int getItemPosition();

        View getViewForPage(int position, View contentView, ViewGroup container);

        View getViewForTab(View convertView, ViewGroup container);
    }

    public abstract static class IndicatorViewPagerAdapter implements IndicatorPagerAdapter {
    }
}
