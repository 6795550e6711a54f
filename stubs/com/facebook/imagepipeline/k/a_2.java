/*
 * Bridge: Fresco's ImageRequest under the shrunk name the project calls it by. Field real holds
 * the real request, built by the builder bridge b_2.
 */
package com.facebook.imagepipeline.k;

import com.facebook.imagepipeline.request.ImageRequest;

public class a_2 {
    public final ImageRequest real;

    a_2(ImageRequest real) {
        this.real = real;
    }
}
