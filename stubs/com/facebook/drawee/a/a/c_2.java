/*
 * Bridge: Fresco's PipelineDraweeControllerBuilder under the shrunk name the project calls it by.
 * a(boolean) = setAutoPlayAnimations, a(Uri) = setUri, a(ImageRequest) = setImageRequest,
 * a(DraweeController) = setOldController, a(ControllerListener) = setControllerListener,
 * a() = getThis, d() = build. The public field c is the tap-to-retry flag, handed to the real
 * builder at build time.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

public class c_2 {
    public boolean c;
    private final PipelineDraweeControllerBuilder builder;

    c_2(PipelineDraweeControllerBuilder builder) {
        this.builder = builder;
        c = builder.getTapToRetryEnabled();
    }

    public c_2 a(boolean autoPlayAnimations) {
        builder.setAutoPlayAnimations(autoPlayAnimations);
        return this;
    }

    public c_2 a(Uri uri) {
        builder.setUri(uri);
        return this;
    }

    public c_2 a(com.facebook.imagepipeline.k.a_2 request) {
        builder.setImageRequest(request != null ? request.real : null);
        return this;
    }

    public c_2 a(DraweeController oldController) {
        builder.setOldController(oldController);
        return this;
    }

    public c_2 a(ControllerListener<? super ImageInfo> listener) {
        builder.setControllerListener(listener);
        return this;
    }

    public c_2 a() {
        return this;
    }

    public AbstractDraweeController d() {
        builder.setTapToRetryEnabled(c);
        return builder.build();
    }
}
