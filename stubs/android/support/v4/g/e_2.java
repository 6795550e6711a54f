/*
 * Bridge: the support library's android.support.v4.util.LongSparseArray under the shrunk name the
 * project calls it by. a(long, E) = put, a(long) = get.
 */
package android.support.v4.g;

import android.support.v4.util.LongSparseArray;

public class e_2<E> extends LongSparseArray<E> {

    public void a(long key, E value) {
        put(key, value);
    }

    public E a(long key) {
        return get(key);
    }
}
