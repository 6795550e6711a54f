/*
 * Stand-in for the ViewPagerIndicator library's Divider (not served): a view placed between the
 * tabs of an indicator, with its size for a given parent size and its gravity.
 */
package com.shizhefei.view.indicator.divider;

import android.view.Gravity;
import android.view.View;

public interface Divider {
    int getWidth(int parentWidth);

    int getHeight(int parentHeight);

    int getGravity();

    View getView();

    class DividerDefaults {
        public static final int DEFAULT_GRAVITY = Gravity.CENTER;
    }
}
