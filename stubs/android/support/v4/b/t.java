/*
 * Bridge: the support library's android.support.v4.app.FragmentTransaction under the shrunk name
 * the project calls it by, wrapping the real transaction. a(int, j, String) = add (which also sets
 * the fragment's tag field I, as the real add sets mTag), a(j) = add without container or tag,
 * b(j) = remove, c(j) = detach, d(j) = attach, a() = commit, b() = commitAllowingStateLoss.
 */
package android.support.v4.b;

import android.support.v4.app.FragmentTransaction;

public class t {
    private final FragmentTransaction transaction;

    t(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public t a(int containerViewId, j fragment, String tag) {
        fragment.I = tag;
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public t a(j fragment) {
        transaction.add(fragment, null);
        return this;
    }

    public t b(j fragment) {
        transaction.remove(fragment);
        return this;
    }

    public t c(j fragment) {
        transaction.detach(fragment);
        return this;
    }

    public t d(j fragment) {
        transaction.attach(fragment);
        return this;
    }

    public int a() {
        return transaction.commit();
    }

    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
