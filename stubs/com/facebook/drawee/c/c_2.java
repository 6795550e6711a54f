/*
 * Bridge: Fresco's BaseControllerListener under the shrunk name the project calls it by. The real
 * onFinalImageSet calls the hook a(id, info, animatable), with the image info wrapped as the
 * bridge com.facebook.imagepipeline.g.f.
 */
package com.facebook.drawee.c;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.g.f;
import com.facebook.imagepipeline.image.ImageInfo;

public class c_2 extends BaseControllerListener<ImageInfo> {

    public void a(String id, Object imageInfo, Animatable animatable) {
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        a(id, imageInfo != null ? new f(imageInfo) : null, animatable);
    }
}
