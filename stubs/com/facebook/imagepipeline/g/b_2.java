/*
 * Bridge: Fresco's CloseableBitmap under the shrunk name the project calls it by.
 * f() = getUnderlyingBitmap.
 */
package com.facebook.imagepipeline.g;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.image.CloseableBitmap;

public class b_2 extends c_2 {

    public b_2(CloseableBitmap bitmap) {
        super(bitmap);
    }

    public Bitmap f() {
        return ((CloseableBitmap) image).getUnderlyingBitmap();
    }
}
