/*
 * Stand-in for a sticky-header RecyclerView library's header adapter (not served), implemented by
 * the list adapter: c(int) is the header id of a row (rows of one group share it), a(ViewGroup)
 * creates a header holder, b(holder, position) binds it, getItemCount() is the item count.
 */
package b.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface a_2 {
    long c(int position);

    RecyclerView.ViewHolder a(ViewGroup parent);

    void b(RecyclerView.ViewHolder holder, int position);

    int getItemCount();
}
