/*
 * Stand-in for header-decor's StickyHeaderAdapter (not served), implemented by the list adapter:
 * getHeaderId is the header id of a row (rows of one group share it), onCreateHeaderViewHolder
 * creates a header holder, onBindHeaderViewHolder binds it, getItemCount() is the item count.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter {
    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    int getItemCount();
}
