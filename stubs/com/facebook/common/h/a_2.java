/*
 * Bridge: Fresco's CloseableReference under the shrunk name the project calls it by.
 * a() = get, handing out a closeable image as the bridge com.facebook.imagepipeline.g.c_2 (b_2
 * for a bitmap); static c(ref) = closeSafely.
 */
package com.facebook.common.h;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.g.b_2;
import com.facebook.imagepipeline.g.c_2;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

public class a_2<T> {
    private final CloseableReference<?> reference;

    public a_2(CloseableReference<?> reference) {
        this.reference = reference;
    }

    @SuppressWarnings("unchecked")
    public T a() {
        Object value = reference.get();
        if (value instanceof CloseableBitmap) {
            value = new b_2((CloseableBitmap) value);
        } else if (value instanceof CloseableImage) {
            value = new c_2((CloseableImage) value);
        }
        return (T) value;
    }

    public static void c(a_2<?> ref) {
        CloseableReference.closeSafely(ref != null ? ref.reference : null);
    }
}
