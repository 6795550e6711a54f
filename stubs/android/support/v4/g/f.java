/*
 * Bridge: the support library's android.support.v4.util.LruCache under the shrunk name the project
 * calls it by. a(K, V) = put, b(K) = remove. The project overrides a(boolean, V, V) = entryRemoved
 * without the key; the real entryRemoved calls it.
 */
package android.support.v4.g;

import android.support.v4.util.LruCache;

public class f<K, V> extends LruCache<K, V> {

    public f(int maxSize) {
        super(maxSize);
    }

    public V a(K key, V value) {
        return put(key, value);
    }

    public V b(K key) {
        return remove(key);
    }

    @Override
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        a(evicted, oldValue, newValue);
    }

    protected void a(boolean evicted, V oldValue, V newValue) {
    }
}
