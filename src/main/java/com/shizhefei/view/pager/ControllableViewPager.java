/*
 * A ViewPager whose swiping can be switched off: both touch hooks pass events on to the pager only
 * while canScroll is true.
 */
package com.shizhefei.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class ControllableViewPager extends ViewPager {

	/**
	 * Defaults to false, so swiping stays off until setCanScroll(true) is called.
	 */
	public boolean canScroll;

	public final void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (canScroll) {
			// An IllegalArgumentException from the pager's intercept logic is printed and treated
			// as not intercepting.
			try {
				return super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (canScroll)
			return super.onTouchEvent(event);
		return false;
	}

	public ControllableViewPager(Context context) {
		super(context);
	}

	public ControllableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
