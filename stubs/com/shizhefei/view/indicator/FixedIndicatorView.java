/*
 * Stand-in for the ViewPagerIndicator library's FixedIndicatorView (not served): a horizontal row
 * (declared in layouts) holding one tab view per page; the tab of the current page is the
 * selected one. Filled and driven by IndicatorViewPager.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FixedIndicatorView extends LinearLayout {
    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
