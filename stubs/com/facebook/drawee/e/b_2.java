/*
 * Bridge: Fresco's GenericDraweeHierarchyBuilder under the shrunk name the project calls it by.
 * Field c is the resources, d the fade duration and j the failure image (read from the real
 * builder at construction, handed back at build); a(ScaleType) = setActualImageScaleType;
 * a() = build, giving the hierarchy bridge a_2.
 */
package com.facebook.drawee.e;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.d.o;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class b_2 {
    public final Resources c;
    public int d;
    public Drawable j;
    private final GenericDraweeHierarchyBuilder builder;

    public b_2(Resources resources) {
        builder = new GenericDraweeHierarchyBuilder(resources);
        c = builder.getResources();
        d = builder.getFadeDuration();
        j = builder.getFailureImage();
    }

    public b_2 a(o.b_2 scaleType) {
        builder.setActualImageScaleType(scaleType.real);
        return this;
    }

    public a_2 a() {
        builder.setFadeDuration(d);
        builder.setFailureImage(j);
        return new a_2(builder.build());
    }
}
