package com.xb.topnews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public abstract class TabPagerAdapter extends PagerAdapter {
    /**
     * Opened lazily, shared across calls, and reset to null in finishUpdate. It must exist before the cache
     * is touched, because the eviction callback uses it.
     */
    FragmentTransaction transaction = null;
    public Fragment currentFragment = null;
    private final FragmentManager fragmentManager;
    /**
     * Built with a size of 5 and keyed by item tag.
     */
    private LruCache<String, Fragment> fragmentCache = new FragmentLruCache();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    // Reattaches the page's fragment if the manager still has it, otherwise adds a new one
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = makeItemTag(container.getId(), position);
        fragmentCache.remove(tag);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, makeItemTag(container.getId(), position));
        }
        if (fragment != currentFragment) {
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    /**
     * For example, container 7 and position 2 give "android:switcher:7:2". The same format must be
     * used wherever a page is looked up by tag.
     */
    public String makeItemTag(int containerId, int position) {
        return "android:switcher:" + containerId + ":" + position;
    }

    /**
     * The page's fragment while the fragment manager holds it, found by its item tag; else null.
     */
    public Fragment getFragment(ViewPager viewPager, int position) {
        return fragmentManager.findFragmentByTag(makeItemTag(viewPager.getId(), position));
    }

    // Detaches the page's fragment and keeps it in the cache
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        String tag = fragment.getTag();
        // Falls back to the computed tag when the fragment has none.
        if(tag == null) {
            tag = makeItemTag(container.getId(), position);
        }
        fragmentCache.put(tag, fragment);
        transaction.detach(fragment);
    }

    /**
     * At most one fragment holds setUserVisibleHint(true). The previous current fragment gets
     * setUserVisibleHint(false), and a null object clears the current fragment.
     */
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    // True if the view is the fragment's view or lies inside it
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        View fragmentView = ((Fragment) object).getView();
        Object o = view;
        boolean result;
        result = false;
        // Stops at the root, whose parent is null or not a View.
        while(o instanceof View){
            if (o == fragmentView) {
                result = true;
                break;
            }
            o = ((View)o).getParent();
        }
        return result;
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        // Does nothing if no transaction was opened since the last call.
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    private final class FragmentLruCache extends LruCache<String, Fragment> {
        public FragmentLruCache() {
            super(5);
        }

        // Removes fragments that drop out of the cache
        @Override
        protected final void entryRemoved(boolean evicted, String key, Fragment oldValue, Fragment newValue) {
            // The old fragment goes to the transaction when it is evicted or replaced by a
            // different fragment under the same tag.
            if (evicted || newValue != null && oldValue != newValue) {
                transaction.remove(oldValue);
            }
        }
    }
}
