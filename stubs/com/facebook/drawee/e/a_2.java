/*
 * Bridge: Fresco's GenericDraweeHierarchy under the shrunk name the project calls it by. It wraps
 * the real hierarchy and is itself a SettableDraweeHierarchy handing every call on to it, so a
 * DraweeView<a_2> and the real controllers can use it. a(int, Drawable) sets a layer's drawable
 * (1 = placeholder, 3 = progress bar); a(int) gives that layer, whose a(ScaleType) sets its scale
 * type.
 */
package com.facebook.drawee.e;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.d.o;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.SettableDraweeHierarchy;

public class a_2 implements SettableDraweeHierarchy {
    private final GenericDraweeHierarchy hierarchy;
    private final Drawable[] layers = new Drawable[4];

    a_2(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    public void a(int index, Drawable drawable) {
        if (index == 1) {
            hierarchy.setPlaceholderImage(drawable);
        } else if (index == 3) {
            hierarchy.setProgressBarImage(drawable);
        } else {
            throw new IllegalArgumentException("layer " + index);
        }
        layers[index] = drawable;
    }

    public Layer a(int index) {
        return new Layer(index);
    }

    public final class Layer {
        private final int index;

        Layer(int index) {
            this.index = index;
        }

        public void a(o.b_2 scaleType) {
            if (index == 1) {
                hierarchy.setPlaceholderImage(layers[1], scaleType.real);
            } else if (index == 3) {
                hierarchy.setProgressBarImage(layers[3], scaleType.real);
            } else {
                throw new IllegalArgumentException("layer " + index);
            }
        }
    }

    @Override
    public Drawable getTopLevelDrawable() {
        return hierarchy.getTopLevelDrawable();
    }

    @Override
    public void reset() {
        hierarchy.reset();
    }

    @Override
    public void setImage(Drawable drawable, float progress, boolean immediate) {
        hierarchy.setImage(drawable, progress, immediate);
    }

    @Override
    public void setProgress(float progress, boolean immediate) {
        hierarchy.setProgress(progress, immediate);
    }

    @Override
    public void setFailure(Throwable throwable) {
        hierarchy.setFailure(throwable);
    }

    @Override
    public void setRetry(Throwable throwable) {
        hierarchy.setRetry(throwable);
    }

    @Override
    public void setControllerOverlay(Drawable drawable) {
        hierarchy.setControllerOverlay(drawable);
    }
}
