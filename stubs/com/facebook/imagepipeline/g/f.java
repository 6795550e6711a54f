/*
 * Bridge: Fresco's ImageInfo under the shrunk name the project calls it by, wrapping the info a
 * controller listener receives. a() = getWidth, b() = getHeight.
 */
package com.facebook.imagepipeline.g;

import com.facebook.imagepipeline.image.ImageInfo;

public class f {
    private final ImageInfo info;

    public f(ImageInfo info) {
        this.info = info;
    }

    public int a() {
        return info.getWidth();
    }

    public int b() {
        return info.getHeight();
    }
}
