/*
 * Stand-in for a sticky-header RecyclerView library's header adapter (not served), implemented by
 * the list adapter: c(int) is the header id of a row (rows of one group share it), a(ViewGroup)
 * creates a header holder, b(holder, position) binds it, a() is the item count.
 */
package b.a.a.a.a;

import android.support.v7.widget.av;
import android.view.ViewGroup;

public interface a_2 {
    long c(int position);

    av.v a(ViewGroup parent);

    void b(av.v holder, int position);

    int a();
}
