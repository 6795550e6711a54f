/*
 * Bridge: Fresco's ImagePipelineFactory under the shrunk name the project calls it by.
 * Static a() = getInstance; c() = getMainFileCache, whose a() = getSize; d() = getImagePipeline,
 * bridged as g.
 */
package com.facebook.imagepipeline.d;

import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class j {
    private final ImagePipelineFactory factory;

    private j(ImagePipelineFactory factory) {
        this.factory = factory;
    }

    public static j a() {
        return new j(ImagePipelineFactory.getInstance());
    }

    public MainFileCache c() {
        return new MainFileCache(factory.getMainFileCache());
    }

    public g d() {
        return new g(factory);
    }

    public static final class MainFileCache {
        private final FileCache cache;

        MainFileCache(FileCache cache) {
            this.cache = cache;
        }

        public long a() {
            return cache.getSize();
        }
    }
}
