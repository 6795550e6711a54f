/*
 * Draws a floating group header over the list without ever adding it as a child view. The adapter
 * creates the view once when set; each dispatchDraw then configures it for the group at the first
 * visible row, measures it to the list's inner width, lays it out and draws it over the rows.
 * configureHeader can hide the view, and then nothing is drawn.
 */
package com.xb.topnews.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the title of the group at the top of the list pinned over the
 * rows. The next group's row pushes the pinned header up as it reaches it.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    public interface PinnedHeaderAdapter {
        View createHeaderView();

        /**
         * groupPos is -1 when no group is at the top (e.g. a list header view is).
         */
        void configureHeader(View header, int groupPos);
    }

    private PinnedHeaderAdapter headerAdapter;
    private View headerView;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderUpdateListener(PinnedHeaderAdapter adapter) {
        headerAdapter = adapter;
        // A null adapter clears the header, so dispatchDraw draws nothing.
        headerView = adapter != null ? adapter.createHeaderView() : null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        long packed = getExpandableListPosition(first);
        // A row that is not part of a group, such as a list header view, packs to
        // PACKED_POSITION_VALUE_NULL and gives group -1.
        int group = packed == PACKED_POSITION_VALUE_NULL ? -1 : getPackedPositionGroup(packed);
        // headerAdapter is never null here, since it is set together with headerView.
        headerAdapter.configureHeader(headerView, group);
        if (headerView.getVisibility() != VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A positive layout height is used exactly; any other height is measured to fit the
        // content.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = headerView.getMeasuredHeight();
        headerView.layout(0, 0, width, height);

        // Pushed up by the next group's row when it comes within the header's height.
        int top = 0;
        // The last group has no following group to push it.
        if (group >= 0 && group + 1 < getExpandableListAdapter().getGroupCount()) {
            // Converted to a child index; when the next group's row is not among the visible
            // children, the header stays at 0.
            int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
            if (next >= 0 && next < getChildCount()) {
                // With a header 60 high and the next group's row at 40, top is -20 and the
                // header's bottom meets that row; with the row at 100, min keeps top at 0.
                top = Math.min(0, getChildAt(next).getTop() - height);
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + top);
        headerView.draw(canvas);
        canvas.restore();
    }
}
