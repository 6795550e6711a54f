/*
 * Stand-in for the ViewPagerIndicator library's IndicatorViewPager (not served): it joins an
 * indicator row (a_2) and a ViewPager. a(adapter) is setAdapter: the pager gets a recycling
 * adapter over the page views, the row gets one tab view per page, and the tab of the current page
 * is kept selected. b_2.a_2 is the adapter type: d() count, c() item position, a(int, View,
 * ViewGroup) page view, a(View, ViewGroup) tab view; b_3 is its base class.
 */
package com.shizhefei.view.indicator;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.pager.RecyclingPagerAdapter;

public class b_2 {
    private final com.shizhefei.view.indicator.a_2 indicator;
    private final ViewPager viewPager;

    public b_2(com.shizhefei.view.indicator.a_2 indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void a(final a_2 adapter) {
        viewPager.setAdapter(new RecyclingPagerAdapter() {
            @Override
            public int getCount() {
                return adapter.d();
            }

            @Override
            public int getItemPosition(Object object) {
                return adapter.c();
            }

            @Override
            public View getView(int position, View contentView, ViewGroup container) {
                return adapter.a(position, contentView, container);
            }
        });
        indicator.removeAllViews();
        for (int i = 0; i < adapter.d(); i++) {
            indicator.addView(adapter.a(null, indicator));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setSelected(i == position);
        }
    }

    public interface a_2 {
        int d();

        int c();

        View a(int position, View contentView, ViewGroup container);

        View a(View convertView, ViewGroup container);
    }

    public abstract static class b_3 implements a_2 {
    }
}
