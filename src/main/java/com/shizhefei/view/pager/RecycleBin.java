/*
 * Holds scrap page views for a recycling pager adapter, keyed by the position they were removed
 * from.
 */
package com.shizhefei.view.pager;

import android.util.SparseArray;
import android.view.View;

public final class RecycleBin {
	View[] activeViews = new View[0];
	int[] activeViewTypes = new int[0];
	SparseArray<View>[] scrapViews;
	int viewTypeCount;
	SparseArray<View> currentScrapViews;

	/**
	 * Prefers the view scrapped at the same position and otherwise takes the entry with the
	 * highest key, since SparseArray keeps its keys sorted. With scraps at 2 and 5 and position 3,
	 * the view from 5 is removed and returned, and an empty array gives null.
	 */
	static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
		int size = scrapViews.size();
		if (size > 0) {
			for (int j = 0; j < size; j++) {
				int fromPosition = scrapViews.keyAt(j);
				View view = scrapViews.get(fromPosition);
				if (fromPosition == position) {
					scrapViews.remove(fromPosition);
					return view;
				}
			}

			int index = size - 1;
			View view = scrapViews.valueAt(index);
			scrapViews.remove(scrapViews.keyAt(index));
			return view;
		}
		return null;
	}
}
