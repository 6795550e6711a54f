/*
 * Bridge: Fresco's ResizeOptions under the shrunk name the project calls it by.
 */
package com.facebook.imagepipeline.c;

import com.facebook.imagepipeline.common.ResizeOptions;

public class d_2 extends ResizeOptions {

    public d_2(int width, int height) {
        super(width, height);
    }
}
