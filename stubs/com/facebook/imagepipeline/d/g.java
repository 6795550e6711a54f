/*
 * Bridge: Fresco's ImagePipeline under the shrunk name the project calls it by.
 * a(Uri) = isInBitmapMemoryCache; b(Uri) = isInDiskCache; a(ImageRequest, Object) =
 * fetchDecodedImage (data sources bridged as com.facebook.d.c_2). Fields c and d stand for the
 * main and small-image disk caches; their a() clears the cache's files (the two together are
 * clearDiskCaches).
 */
package com.facebook.imagepipeline.d;

import android.net.Uri;

import com.facebook.cache.disk.FileCache;
import com.facebook.common.h.a_2;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class g {
    public final DiskCache c;
    public final DiskCache d;
    private final ImagePipeline pipeline;

    g(ImagePipelineFactory factory) {
        pipeline = factory.getImagePipeline();
        c = new DiskCache(factory.getMainFileCache());
        d = new DiskCache(factory.getSmallImageFileCache());
    }

    public boolean a(Uri uri) {
        return pipeline.isInBitmapMemoryCache(uri);
    }

    public com.facebook.d.c_2<Boolean> b(Uri uri) {
        return new com.facebook.d.c_2<Boolean>(pipeline.isInDiskCache(uri));
    }

    public com.facebook.d.c_2<a_2<com.facebook.imagepipeline.g.c_2>> a(
            com.facebook.imagepipeline.k.a_2 request, Object callerContext) {
        return new com.facebook.d.c_2<a_2<com.facebook.imagepipeline.g.c_2>>(
                pipeline.fetchDecodedImage(request.real, callerContext));
    }

    public static final class DiskCache {
        private final FileCache cache;

        DiskCache(FileCache cache) {
            this.cache = cache;
        }

        public void a() {
            cache.clearAll();
        }
    }
}
