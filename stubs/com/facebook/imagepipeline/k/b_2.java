/*
 * Bridge: Fresco's ImageRequestBuilder under the shrunk name the project calls it by.
 * Static a(Uri) = newBuilderWithSource; field d is the resize options, handed to the real builder
 * at build; a() = build, giving the request bridge a_2.
 */
package com.facebook.imagepipeline.k;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class b_2 {
    public ResizeOptions d;
    private final ImageRequestBuilder builder;

    private b_2(ImageRequestBuilder builder) {
        this.builder = builder;
        d = builder.getResizeOptions();
    }

    public static b_2 a(Uri uri) {
        return new b_2(ImageRequestBuilder.newBuilderWithSource(uri));
    }

    public a_2 a() {
        builder.setResizeOptions(d);
        return new a_2(builder.build());
    }
}
