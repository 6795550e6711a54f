/*
 * Bridge: Fresco's com.facebook.drawee.backends.pipeline.Fresco under the shrunk name the project
 * calls it by. Static field a stands for its controller-builder supplier; a.b() hands out a new
 * PipelineDraweeControllerBuilder (bridged as c_2) from the initialized Fresco.
 */
package com.facebook.drawee.a.a;

import com.facebook.drawee.backends.pipeline.Fresco;

public class a_2 {
    public static final BuilderSupplier a = new BuilderSupplier();

    public static final class BuilderSupplier {

        public c_2 b() {
            return new c_2(Fresco.newDraweeControllerBuilder());
        }
    }
}
