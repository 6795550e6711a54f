/*
 * Bridge: the support library's android.support.v4.app.FragmentManager under the shrunk name the
 * project calls it by, wrapping the real manager. a() = beginTransaction, a(String) =
 * findFragmentByTag, b() = executePendingTransactions, c() = popBackStack.
 */
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class o {
    final FragmentManager manager;

    public o(FragmentManager manager) {
        this.manager = manager;
    }

    public t a() {
        return new t(manager.beginTransaction());
    }

    public j a(String tag) {
        return (j) manager.findFragmentByTag(tag);
    }

    public boolean b() {
        return manager.executePendingTransactions();
    }

    public void c() {
        manager.popBackStack();
    }
}
