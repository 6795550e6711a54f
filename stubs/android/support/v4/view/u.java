/*
 * Bridge: the support library's android.support.v4.view.PagerAdapter under the shrunk name the
 * project calls it by. The real methods hand on to the shrunk ones the project overrides, some with
 * parameters dropped: instantiateItem = a(View, int), destroyItem = a(View, int, Object),
 * setPrimaryItem = a(Object), isViewFromObject = a(View, Object), finishUpdate = b().
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class u extends PagerAdapter {

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    public abstract Object a(View container, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    public abstract void a(View container, int position, Object object);

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        a(object);
    }

    public void a(Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }

    public abstract boolean a(View view, Object object);

    @Override
    public void finishUpdate(ViewGroup container) {
        b();
    }

    public void b() {
    }
}
