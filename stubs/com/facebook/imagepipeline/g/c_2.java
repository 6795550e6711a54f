/*
 * Bridge: Fresco's CloseableImage under the shrunk name the project calls it by, wrapping the real
 * image that a CloseableReference bridge hands out.
 */
package com.facebook.imagepipeline.g;

import com.facebook.imagepipeline.image.CloseableImage;

public class c_2 {
    final CloseableImage image;

    public c_2(CloseableImage image) {
        this.image = image;
    }
}
