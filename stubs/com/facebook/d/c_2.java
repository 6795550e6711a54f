/*
 * Bridge: Fresco's DataSource under the shrunk name the project calls it by. c() = hasResult,
 * d() = getResult (a CloseableReference result handed out as the bridge
 * com.facebook.common.h.a_2), g() = close.
 */
package com.facebook.d;

import com.facebook.common.h.a_2;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;

public class c_2<T> {
    private final DataSource<?> source;

    public c_2(DataSource<?> source) {
        this.source = source;
    }

    public boolean c() {
        return source.hasResult();
    }

    @SuppressWarnings("unchecked")
    public T d() {
        Object result = source.getResult();
        if (result instanceof CloseableReference) {
            result = new a_2<Object>((CloseableReference<?>) result);
        }
        return (T) result;
    }

    public boolean g() {
        return source.close();
    }
}
