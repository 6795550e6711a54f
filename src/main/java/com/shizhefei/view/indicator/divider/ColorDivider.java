/*
 * Supplies a plain View filled with one color as a tab indicator divider, sized from the parent
 * whenever it has no size of its own.
 */
package com.shizhefei.view.indicator.divider;

import android.content.Context;
import android.view.View;

public final class ColorDivider implements Divider {
	protected View view;
	protected int gravity;
	protected int color;
	protected int width;
	/**
	 * Never assigned here, so it stays 0 and getHeight always returns the parent height.
	 */
	protected int height;

	public ColorDivider(Context context, int color, int width) {
		this(context, color, width, Divider.DividerDefaults.DEFAULT_GRAVITY);
	}

	private ColorDivider(Context context, int color, int width, int gravity) {
		this.view = new View(context);
		this.color = color;
		this.view.setBackgroundColor(color);
		this.width = width;
		this.gravity = gravity;
	}

	@Override
	public final int getWidth(int parentWidth) {
		// A width of 0 means match the parent: with width 0 and parentWidth 300, this returns 300.
		return width != 0 ? width : parentWidth;
	}

	@Override
	public final int getHeight(int parentHeight) {
		return height != 0 ? height : parentHeight;
	}

	/**
	 * 获取view所需要添加的位置
	 */
	@Override
	public final int getGravity() {
		return gravity;
	}

	/**
	 * 获取View进行设置其他属性
	 */
	@Override
	public final View getView() {
		return view;
	}
}
