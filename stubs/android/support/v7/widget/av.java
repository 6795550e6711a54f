/*
 * Bridge: recyclerview-v7's RecyclerView under the shrunk name the project calls it by, with the
 * nested types as the project uses them. a_2 is an Adapter whose shrunk hooks (a() item count,
 * a(int) item id, b(int) view type, a(ViewGroup,int) create, a(VH,int) bind, a(VH) recycled) are
 * called from the real Adapter methods, so it also works on a plain RecyclerView; its field d
 * notifies a data-set change. v is a ViewHolder whose field a is the item view and e the view type
 * (synced from the real holder just before each bind). k is the item-touch listener the project
 * implements, added with a(k) as an OnItemTouchListener; l a scroll listener whose hooks are
 * called from the real ones. Field f reads the RecyclerView's child helper.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class av extends RecyclerView {
    public final Children f;

    public av(Context context, AttributeSet attrs) {
        super(context, attrs);
        f = new Children(this);
    }

    public void a(RecyclerView.OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    public void a(RecyclerView.ItemDecoration decor, int index) {
        addItemDecoration(decor, index);
    }

    public void a(final k listener) {
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                return listener.a((av) recyclerView, event);
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                listener.a(event);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    public static final class Children {
        private final RecyclerView recyclerView;

        Children(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public int a() {
            return recyclerView.mChildHelper.getChildCount();
        }

        public View b(int index) {
            return recyclerView.mChildHelper.getChildAt(index);
        }
    }

    public static final class Notifier {
        private final RecyclerView.Adapter<?> adapter;

        Notifier(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
        }

        public void a() {
            adapter.notifyDataSetChanged();
        }
    }

    public abstract static class a_2<VH extends v> extends RecyclerView.Adapter<VH> {
        public final Notifier d = new Notifier(this);

        public abstract int a();

        public long a(int position) {
            return super.getItemId(position);
        }

        public int b(int position) {
            return super.getItemViewType(position);
        }

        public abstract VH a(ViewGroup parent, int viewType);

        public abstract void a(VH holder, int position);

        public void a(VH holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return a();
        }

        @Override
        public long getItemId(int position) {
            return a(position);
        }

        @Override
        public int getItemViewType(int position) {
            return b(position);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return a(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.e = holder.getItemViewType();
            a(holder, position);
        }

        @Override
        public void onViewRecycled(VH holder) {
            a(holder);
        }
    }

    public abstract static class v extends RecyclerView.ViewHolder {
        public final View a;
        public int e;

        public v(View itemView) {
            super(itemView);
            a = itemView;
            e = getItemViewType();
        }
    }

    public interface k {
        boolean a(av recyclerView, MotionEvent event);

        void a(MotionEvent event);
    }

    public abstract static class l extends RecyclerView.OnScrollListener {

        public void a(av recyclerView, int newState) {
        }

        public void a(av recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            a((av) recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            a((av) recyclerView, dx, dy);
        }
    }
}
