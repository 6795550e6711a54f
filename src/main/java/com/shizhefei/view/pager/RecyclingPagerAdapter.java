/*
 * Pager adapter that reuses page views. destroyItem parks a removed view in the RecycleBin, keyed
 * by its position, and instantiateItem pulls one back out and passes it to getView as contentView
 * for the subclass to rebind. Only one scrap set is built, so all pages share it.
 * notifyDataSetChanged moves active views to scrap, trims the scrap down to the active view count,
 * then asks the pager to refresh.
 */
package com.shizhefei.view.pager;

import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final RecycleBin recycleBin;

	public RecyclingPagerAdapter() {
		this(new RecycleBin());
	}

	private RecyclingPagerAdapter(RecycleBin recycleBin) {
		this.recycleBin = recycleBin;
		// One SparseArray is created and also set as currentScrapViews, so the single-type path
		// and the indexed path reach the same set.
		SparseArray<View>[] scrapViews = new SparseArray[1];
		for (int i = 0; i <= 0; i++) {
			scrapViews[i] = new SparseArray<View>();
		}
		recycleBin.viewTypeCount = 1;
		recycleBin.currentScrapViews = scrapViews[0];
		recycleBin.scrapViews = scrapViews;
	}

	/**
	 * contentView is a recycled page, or null when the scrap is empty; the returned view is added
	 * to the container and also serves as the page key.
	 */
	public abstract View getView(int position, View contentView, ViewGroup viewPager);

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		getItemViewType(position);
		View view = null;

		// Only the first scrap set is used, whatever the view type
		RecycleBin bin = recycleBin;
		if (bin.viewTypeCount == 1) {
			view = RecycleBin.retrieveFromScrap(bin.currentScrapViews, position);
		} else if (bin.scrapViews.length > 0) {
			view = RecycleBin.retrieveFromScrap(bin.scrapViews[0],
					position);
		}
		view = getView(position, view, container);
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
								  Object object) {
		View view = (View) object;
		container.removeView(view);
		getItemViewType(position);

		RecycleBin bin = recycleBin;
		if (bin.viewTypeCount == 1) {
			bin.currentScrapViews.put(position, view);
		} else {
			bin.scrapViews[0].put(position, view);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Clears any accessibility delegate set on the page so it does not carry over when the
			// view is reused.
			view.setAccessibilityDelegate(null);
		}
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, because instantiateItem returns the view as the item
		// object.
		return view == object;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public final void notifyDataSetChanged() {
		RecycleBin recycleBin = this.recycleBin;
		View[] activeViews = recycleBin.activeViews;
		int[] activeViewTypes = recycleBin.activeViewTypes;
		boolean typeMultiple = recycleBin.viewTypeCount > 1;
		SparseArray<View> scrapView = recycleBin.currentScrapViews;

		for (int i = activeViews.length - 1; i >= 0; i--) {
			View victim = activeViews[i];
			if (victim != null) {
				int whichScrap = activeViewTypes[i];

				activeViews[i] = null;
				activeViewTypes[i] = -1;

				// Negative types mark slots that are already cleared, and these are skipped.
				if (whichScrap < 0) {
					continue;
				}
				if (typeMultiple) {
					scrapView = recycleBin.scrapViews[whichScrap];
				}
				scrapView.put(i, victim);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					victim.setAccessibilityDelegate(null);
				}
			}
		}

		int maxViews = recycleBin.activeViews.length;
		int typeCount = recycleBin.viewTypeCount;
		SparseArray<View>[] scrapViews = recycleBin.scrapViews;

		for (int i = 0; i < typeCount; i++) {
			SparseArray<View> scrap = scrapViews[i];
			int scrapCount = scrap.size();
			// Scrap beyond the active view count is dropped from the highest keys down; with the
			// initial empty activeViews, maxViews is 0 and every scrap view is discarded.
			int excess = scrapCount - maxViews;
			int fromIndex = scrapCount - 1;
			int killed = 0;

			while (killed < excess) {
				scrap.remove(scrap.keyAt(fromIndex));
				killed++;
				fromIndex--;
			}
		}
		super.notifyDataSetChanged();
	}
}
